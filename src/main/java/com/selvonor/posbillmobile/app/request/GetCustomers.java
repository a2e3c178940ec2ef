/*
 * Bundles GetCustomersData entries with client id, type and date passed to BaseRequest; Data is
 * the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetCustomers extends BaseRequest
{
	List<GetCustomersData> Data = new ArrayList<GetCustomersData>();

	public GetCustomers(String ClientID, String Type, String Date, List<GetCustomersData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}

}
