/*
 * Bundles GetInHouseTextsData entries with client id, type and date passed to BaseRequest; Data
 * becomes the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetInHouseTexts extends BaseRequest
{
	List<GetInHouseTextsData> Data = new ArrayList<GetInHouseTextsData>();

	public GetInHouseTexts(String ClientID, String Type, String Date, List<GetInHouseTextsData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
