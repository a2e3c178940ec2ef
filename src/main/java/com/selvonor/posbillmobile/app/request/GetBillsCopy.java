/*
 * Bundles GetBillsCopyData entries with client id, type and date passed to BaseRequest; Data is
 * the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetBillsCopy extends BaseRequest
{
	List<GetBillsCopyData> Data = new ArrayList<GetBillsCopyData>();

	public GetBillsCopy(String ClientID, String Type, String Date, List<GetBillsCopyData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
