/*
 * Bundles CloseOperationData entries with the client id, type and date that BaseRequest receives;
 * Data becomes the caller's list itself.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CloseOperation extends BaseRequest
{
	List<CloseOperationData> Data = new ArrayList<CloseOperationData>();

	public CloseOperation(String ClientID, String Type, String Date, List<CloseOperationData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
