/*
 * Bundles GetArticleInfoData entries with client id, type and date passed to BaseRequest; Data is
 * the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetArticleInfo extends BaseRequest 
{
	List<GetArticleInfoData> Data = new ArrayList<GetArticleInfoData>();

	public GetArticleInfo(String ClientID, String Type, String Date, List<GetArticleInfoData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}	
	
}
