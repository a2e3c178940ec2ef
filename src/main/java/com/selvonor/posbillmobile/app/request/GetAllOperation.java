/*
 * Bundles GetAllOperationData entries with client id, type and date, and exposes Data through a
 * getter and setter.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetAllOperation extends BaseRequest 
{

	List<GetAllOperationData> Data = new ArrayList<GetAllOperationData>();

	public GetAllOperation(String ClientID, String Type, String Date, List<GetAllOperationData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}

	/**
	 * @return the data
	 */
	public List<GetAllOperationData> getData() {
		// Returns the live list reference, so changes a caller makes show up in this request.
		return Data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(List<GetAllOperationData> data) {
		Data = data;
	}

}
