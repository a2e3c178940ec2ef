/*
 * Bundles GetCancelTextData entries with client id, type and date passed to BaseRequest; Data is
 * the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetCancelText extends BaseRequest
{
	List<GetCancelTextData> Data = new ArrayList<GetCancelTextData>();

	public GetCancelText(String ClientID, String Type, String Date, List<GetCancelTextData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
