/*
 * Immutable entry holding a PID and a BID, both ints.
 */
package com.selvonor.posbillmobile.app.request;

public class GetAdditionalTextData
{

	private final int PID;
	private final int BID;

	public GetAdditionalTextData(int PID, int BID)
	{
		this.PID = PID;
		this.BID = BID;
	}
}
