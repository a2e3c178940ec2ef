/*
 * One payment change with a process ID, a payment method string, a printer ID and the
 * HopitalityReceipt flag. All fields are final and set only in the constructor.
 */
package com.selvonor.posbillmobile.app.request;

public class ChangePaymentData {

    private final int ProcessID;
    private final String PaymentMethod;
    private final String PrinterID;
    private final boolean HopitalityReceipt;

    public ChangePaymentData(int processID, String paymentMethod, String printerID, boolean hopitalityReceipt) {
        ProcessID = processID;
        PaymentMethod = paymentMethod;
        PrinterID = printerID;
        HopitalityReceipt = hopitalityReceipt;
    }
}
