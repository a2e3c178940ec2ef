/*
 * Bundles GetPriceListsData entries with client id, type and date passed to BaseRequest; Data is
 * the caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetPriceLists extends BaseRequest
{
	List<GetPriceListsData> Data = new ArrayList<GetPriceListsData>();

	public GetPriceLists(String ClientID, String Type, String Date, List<GetPriceListsData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}

}
