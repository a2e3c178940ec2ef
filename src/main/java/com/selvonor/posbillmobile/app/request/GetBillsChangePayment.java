/*
 * Bundles GetBillsChangePaymentData entries with client id, type and date passed to BaseRequest;
 * those entries have no fields of their own.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetBillsChangePayment extends BaseRequest
{
	List<GetBillsChangePaymentData> Data = new ArrayList<GetBillsChangePaymentData>();

	public GetBillsChangePayment(String ClientID, String Type, String Date, List<GetBillsChangePaymentData> l) 
	{
		super(ClientID, Type, Date);
		Data = l;
	}
}
