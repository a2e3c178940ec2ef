/*
 * Immutable entry holding one PID, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class GetOperationData 
{

	private final int PID;

	public GetOperationData(int PID)
	{
		this.PID = PID;
	}
	
}
