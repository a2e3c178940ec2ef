/*
 * Immutable CloseOperation entry holding one PID, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class CloseOperationData 
{
	private final int PID;

	public CloseOperationData(int PID)
	{
		this.PID = PID;
	}
	
}
