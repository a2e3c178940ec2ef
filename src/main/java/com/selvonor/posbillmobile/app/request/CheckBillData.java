/*
 * Holds a PID and a PaymentTypeID string, which only the constructor sets.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckBillData {

    private int PID;
    private String PaymentTypeID;

    public CheckBillData(int PID, String PaymentTypeID) {
        this.PID = PID;
        this.PaymentTypeID = PaymentTypeID;
    }
}
