/*
 * Bundles CreateCustomerData entries with client id, type and date passed to BaseRequest; Data
 * holds the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CreateCustomer extends BaseRequest 
{

	List<CreateCustomerData> Data = new ArrayList<CreateCustomerData>();

	public CreateCustomer(String ClientID, String Type, String Date, List<CreateCustomerData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
