package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetMasterData extends BaseRequest 
{
	List<Object> Data = null;

	/**
	 * The one argument is wrapped in a new list; null yields an empty list, never a null Data.
	 */
	public GetMasterData(String ClientID, String Type, String Date, Object l) 
	{
		super(ClientID, Type, Date);
		Data = new ArrayList<Object>();
		if(l != null)
			Data.add(l);
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return Data;
	}

	/**
	 * Does nothing; the data is only set by the constructor.
	 */
	public void setData(Object data) {
	}	
	
}
