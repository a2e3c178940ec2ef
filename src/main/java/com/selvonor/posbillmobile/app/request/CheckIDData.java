/*
 * Immutable CheckID entry: a process id, an int service charge and an InvoiceNegativ flag, all
 * fixed at construction and with no accessors.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckIDData
{
	
	private final int    ProcessID;
	private final int    ServiceCharge;
	private final boolean InvoiceNegativ;
	
	public CheckIDData(int ProcessID, int ServiceCharge, boolean InvoiceNegativ)
	{
		this.ProcessID     = ProcessID;
		this.ServiceCharge = ServiceCharge;
		this.InvoiceNegativ = InvoiceNegativ;
	}
	
}
