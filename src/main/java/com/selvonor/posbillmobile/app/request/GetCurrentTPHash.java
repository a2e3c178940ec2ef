/*
 * Standalone holder, not a BaseRequest, keeping its own data list, date, client id and type; the
 * constructor takes Date before Type and leaves TischPlanName null.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetCurrentTPHash 
{
	List<GetCurrentTPHashData> data = new ArrayList<GetCurrentTPHashData>();
	String date;
	String ClientID;
	String type;
	String TischPlanName;

	public GetCurrentTPHash(String ClientID, String Date, String Type, ArrayList<GetCurrentTPHashData> d)
	{
		this.data     = d;
		this.date     = Date;
		this.ClientID = ClientID;
		this.type     = Type;
	}
	
}
