/*
 * Single CheckIP entry holding one string ID, set only by the constructor.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckIPData
{
	String ID;

	public CheckIPData(String ID)
	{
		this.ID = ID;
	}
	
}
