/*
 * Bundles CreateOperationData entries with client id, type and date passed to BaseRequest; Data
 * becomes the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CreateOperation extends BaseRequest
{
	List<CreateOperationData> Data = new ArrayList<CreateOperationData>();

	public CreateOperation(String ClientID, String Type, String Date, List<CreateOperationData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}	
	
}
