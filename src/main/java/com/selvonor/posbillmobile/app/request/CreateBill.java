/*
 * Bundles CreateBillData entries with client id, type and date passed to BaseRequest; Data is the
 * caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CreateBill extends BaseRequest
{
	List<CreateBillData> Data = new ArrayList<CreateBillData>();

	public CreateBill(String ClientID, String Type, String Date, List<CreateBillData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
