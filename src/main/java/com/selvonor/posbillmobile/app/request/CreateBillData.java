/*
 * Payment settings for one bill of process PID: a payment type, a double service charge with its
 * acceptance flag, voucher and negative-invoice flags, an AuswahlID, the KassenLadeOeffnen string
 * and an e-mail.
 */
package com.selvonor.posbillmobile.app.request;

public class CreateBillData
{
	private int    PID;
	private String PaymentTypeID;
	private double Servicecharge;
	private boolean ServicechargeAccept;
	private boolean CreateVoucher;
	private boolean InvoiceNegativOK;
	private String KassenLadeOeffnen;
	private int    AuswahlID;
	private String EMail;

	/**
	 * Argument order differs from field order: AuswahlID comes before KassenLadeOeffnen here, so
	 * swapping two same-typed neighbours is not the risk, but positional callers must follow this
	 * list.
	 */
	public CreateBillData(int PID, String PaymentTypeID, double Servicecharge, boolean ServicechargeAccept,
						  boolean CreateVoucher, boolean InvoiceNegativOK,	int AuswahlID,
						  String KassenLadeOeffnen, String EMail)
	{
		this.PID                 = PID;
		this.PaymentTypeID       = PaymentTypeID;
		this.Servicecharge       = Servicecharge;
		this.ServicechargeAccept = ServicechargeAccept;
		this.CreateVoucher       = CreateVoucher;
		this.InvoiceNegativOK    = InvoiceNegativOK;
		this.KassenLadeOeffnen   = KassenLadeOeffnen;
		this.AuswahlID 		     = AuswahlID;
		this.EMail 				 = EMail;
	}
	
}
