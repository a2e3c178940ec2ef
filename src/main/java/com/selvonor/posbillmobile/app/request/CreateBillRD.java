/*
 * Bundles CreateBillDataRD entries with client id, type and date, mirroring CreateBill for the RD
 * data variant.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CreateBillRD extends BaseRequest
{
	List<CreateBillDataRD> Data = new ArrayList<CreateBillDataRD>();

	public CreateBillRD(String ClientID, String Type, String Date, List<CreateBillDataRD> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
