/*
 * Variant of CreateBillData that adds a ReceiptForGuestExpenses flag and a PrinterId string to the
 * same payment settings; values are set once by the constructor and have no accessors.
 */
package com.selvonor.posbillmobile.app.request;

public class CreateBillDataRD
{
	private int    PID;
	private String PaymentTypeID;
	private double Servicecharge;
	private boolean ServicechargeAccept;
	private boolean CreateVoucher;
	private boolean InvoiceNegativOK;
	private boolean ReceiptForGuestExpenses;
	private String  PrinterId;
	private String  EMail;
	private String  KassenLadeOeffnen;
	private int    AuswahlID;

	/**
	 * Argument order differs from field order: PrinterId precedes ReceiptForGuestExpenses, and
	 * EMail and AuswahlID come before KassenLadeOeffnen, unlike CreateBillData.
	 */
	public CreateBillDataRD(int PID, String PaymentTypeID, double Servicecharge, boolean ServicechargeAccept,
							boolean CreateVoucher, boolean InvoiceNegativOK, String PrinterId, 
							boolean ReceiptForGuestExpenses, String EMail, int AuswahlID, String KassenLadeOeffnen)
	{
		this.PID                 	 = PID;
		this.PaymentTypeID       	 = PaymentTypeID;
		this.Servicecharge       	 = Servicecharge;
		this.ServicechargeAccept 	 = ServicechargeAccept;
		this.CreateVoucher       	 = CreateVoucher;
		this.InvoiceNegativOK    	 = InvoiceNegativOK;
		this.ReceiptForGuestExpenses = ReceiptForGuestExpenses;
		this.PrinterId 		     	 = PrinterId;
		this.EMail 			     	 = EMail;
		this.KassenLadeOeffnen   	 = KassenLadeOeffnen;
		this.AuswahlID 		     	 = AuswahlID;
	}
	
}
