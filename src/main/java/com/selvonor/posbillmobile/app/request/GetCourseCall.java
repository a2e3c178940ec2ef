/*
 * Bundles GetCourseCallData entries with client id, type and date; its list field is lowercase
 * data, unlike its siblings.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetCourseCall extends BaseRequest
{
	List<GetCourseCallData> data = new ArrayList<GetCourseCallData>();

	public GetCourseCall(String ClientID, String Type, String Date, List<GetCourseCallData> d) 
	{
		super(ClientID, Type, Date);
		data = d;
	}
	
}
