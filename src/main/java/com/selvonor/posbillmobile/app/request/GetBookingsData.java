/*
 * Immutable entry holding one PID, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class GetBookingsData 
{

	private final int PID;

	public GetBookingsData(int PID)
	{
		this.PID = PID;
	}
	
}
