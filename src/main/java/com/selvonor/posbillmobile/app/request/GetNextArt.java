/*
 * Bundles GetNextArtData entries with client id, type and date passed to BaseRequest; Data is the
 * caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetNextArt extends BaseRequest
{
	List<GetNextArtData> Data = new ArrayList<GetNextArtData>();

	public GetNextArt(String ClientID, String Type, String Date, List<GetNextArtData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
	
}
