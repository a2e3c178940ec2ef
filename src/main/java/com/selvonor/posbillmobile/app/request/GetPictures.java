/*
 * Standalone holder, not a BaseRequest, storing data, date, client id, type and TischPlanName;
 * constructor order is ClientID, TischPlanName, Date, Type, then the list.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetPictures 
{
	List<GetPicturesData> data = new ArrayList<GetPicturesData>();
	String date;
	String ClientID;
	String type;
	String TischPlanName;

	public GetPictures(String ClientID, String TischPlanName, String Date, String Type, ArrayList<GetPicturesData> d)
	{
		this.data     		= d;
		this.date     		= Date;
		this.ClientID 		= ClientID;
		this.type     		= Type;
		this.TischPlanName  = TischPlanName;
	}
	
}
