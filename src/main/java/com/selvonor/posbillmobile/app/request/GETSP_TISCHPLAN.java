/*
 * Bundles GETSP_TISCHPLANData entries with client id, type and date via BaseRequest, unlike the
 * GETAL and GETLI holders.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GETSP_TISCHPLAN extends BaseRequest
{
	List<GETSP_TISCHPLANData> Data = new ArrayList<GETSP_TISCHPLANData>();

	public GETSP_TISCHPLAN(String ClientID, String Type, String Date, ArrayList<GETSP_TISCHPLANData> d)
	{
		super(ClientID, Type, Date);
		Data = d;
	}
}
