/*
 * Bundles CheckLoginData entries with client id, type and date; unlike most of its siblings, its
 * Data list is public.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckLogin extends BaseRequest
{
	public List<CheckLoginData> Data = new ArrayList<CheckLoginData>();

	public CheckLogin(String ClientID, String Type, String Date, List<CheckLoginData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
