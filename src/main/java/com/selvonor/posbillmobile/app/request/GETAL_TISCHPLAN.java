/*
 * Standalone holder, not a BaseRequest, storing its own data list, date, client id and type; note
 * the constructor takes Date before Type.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GETAL_TISCHPLAN 
{
	List<GETAL_TISCHPLANData> data = new ArrayList<GETAL_TISCHPLANData>();
	String date;
	String ClientID;
	String type;

	public GETAL_TISCHPLAN(String ClientID, String Date, String Type, ArrayList<GETAL_TISCHPLANData> d)
	{
		this.data     = d;
		this.date     = Date;
		this.ClientID = ClientID;
		this.type     = Type;
	}

	
}
