/*
 * Entry storing the constructor's PROCESSID argument in its PID field.
 */
package com.selvonor.posbillmobile.app.request;

public class GetCourseCallData
{

	private int PID;
	
	public GetCourseCallData(int PROCESSID)
	{
		this.PID = PROCESSID;
	}
}
