/*
 * Payload item pairing a PID with a HospitalityReceipt flag, both fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class PrintBillCopyData {
    private final int PID;
    private final boolean HospitalityReceipt;

    public PrintBillCopyData(int PID, boolean HospitalityReceipt)
    {
        this.PID = PID;
        this.HospitalityReceipt = HospitalityReceipt;
    }
}
