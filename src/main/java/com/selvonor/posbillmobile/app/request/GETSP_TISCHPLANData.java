/*
 * Entry holding one TischPlanName, taken from the constructor's Name argument.
 */
package com.selvonor.posbillmobile.app.request;

public class GETSP_TISCHPLANData
{
	String TischPlanName;

	public GETSP_TISCHPLANData(String Name)
	{
		this.TischPlanName = Name;
	}
	
}
