/*
 * Bundles GetBookingsData entries with client id, type and date passed to BaseRequest; Data is the
 * caller's list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetBookings extends BaseRequest 
{
	List<GetBookingsData> Data = new ArrayList<GetBookingsData>();

	public GetBookings(String ClientID, String Type, String Date, List<GetBookingsData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}	
	
}
