/*
 * Bundles GetHgugArtData entries with client id, type and date passed to BaseRequest; Data is the
 * caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetHgugArt extends BaseRequest
{
	List<GetHgugArtData> Data = new ArrayList<GetHgugArtData>();

	public GetHgugArt(String ClientID, String Type, String Date, List<GetHgugArtData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}

}
