/*
 * Bundles GetOperationData entries with client id, type and date; like CheckLogin, its Data list
 * is public.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetOperation extends BaseRequest 
{
	public List<GetOperationData> Data = new ArrayList<GetOperationData>();

	public GetOperation(String ClientID, String Type, String Date, List<GetOperationData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}	
}
