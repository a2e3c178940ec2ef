/*
 * Bundles CourseCallData entries with client id, type and date; the constructor accepts only an
 * ArrayList, not any List.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CourseCall extends BaseRequest
{
	List<CourseCallData> Data = new ArrayList<CourseCallData>();

	public CourseCall(String ClientID, String Type, String Date, ArrayList<CourseCallData> d) 
	{
		super(ClientID, Type, Date);
		Data = d;
	}
	
}
