/*
 * CourseCall entry pairing a COURSE string with a PROCESSID; neither field has accessors.
 */
package com.selvonor.posbillmobile.app.request;

public class CourseCallData 
{
	private String COURSE;
	private int    PROCESSID;
	
	public CourseCallData(String COURSE, int PROCESSID)
	{
		this.COURSE = COURSE;
		this.PROCESSID = PROCESSID;
	}
}
