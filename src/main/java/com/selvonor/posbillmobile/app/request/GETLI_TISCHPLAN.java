/*
 * Same shape as GETAL_TISCHPLAN: keeps its own data list, date, client id and type, with Date
 * passed before Type.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GETLI_TISCHPLAN 
{
	List<GETLI_TISCHPLANData> data = new ArrayList<GETLI_TISCHPLANData>();
	String date;
	String ClientID;
	String type;

	public GETLI_TISCHPLAN(String ClientID, String Date, String Type, ArrayList<GETLI_TISCHPLANData> d)
	{
		this.data     = d;
		this.date     = Date;
		this.ClientID = ClientID;
		this.type     = Type;
	}
}
