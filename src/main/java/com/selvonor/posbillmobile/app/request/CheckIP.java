/*
 * Bundles a list of CheckIPData entries with the client id, type and date passed to the
 * BaseRequest constructor.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckIP extends BaseRequest
{
	List<CheckIPData> Data = new ArrayList<CheckIPData>();

	public CheckIP(String ClientID, String Type, String Date, List<CheckIPData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
