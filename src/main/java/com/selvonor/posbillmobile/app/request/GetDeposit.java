/*
 * Bundles GetDepositsData entries, note the plural type name, with client id, type and date passed
 * to BaseRequest.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetDeposit extends BaseRequest
{
	List<GetDepositsData> Data = new ArrayList<GetDepositsData>();

	public GetDeposit(String ClientID, String Type, String Date, List<GetDepositsData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
