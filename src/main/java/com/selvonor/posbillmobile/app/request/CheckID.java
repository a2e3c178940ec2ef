/*
 * Bundles a list of CheckIDData entries with the client id, type and date handed on to the
 * BaseRequest constructor.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckID extends BaseRequest
{
	List<CheckIDData> Data = new ArrayList<CheckIDData>();

	public CheckID(String ClientID, String Type, String Date, List<CheckIDData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
