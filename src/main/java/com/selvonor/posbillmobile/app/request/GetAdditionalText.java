/*
 * Bundles GetAdditionalTextData entries with client id, type and date passed to BaseRequest; Data
 * is the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetAdditionalText extends BaseRequest
{
	List<GetAdditionalTextData> Data = new ArrayList<GetAdditionalTextData>();

	public GetAdditionalText(String ClientID, String Type, String Date, List<GetAdditionalTextData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
