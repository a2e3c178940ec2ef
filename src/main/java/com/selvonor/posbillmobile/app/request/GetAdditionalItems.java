/*
 * Bundles GetAdditionalItemsData entries with client id, type and date passed to BaseRequest; Data
 * is the caller's list, null if given null.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetAdditionalItems extends BaseRequest
{
	List<GetAdditionalItemsData> Data = new ArrayList<GetAdditionalItemsData>();

	public GetAdditionalItems(String ClientID, String Type, String Date, List<GetAdditionalItemsData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
