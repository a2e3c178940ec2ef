/*
 * One cancellation line with PID, BID, Quantity, Text and a Withdrawal flag. All fields are final,
 * so the values are fixed once the object is constructed.
 */
package com.selvonor.posbillmobile.app.request;

public class CancelBookData {

    private final int PID;
    private final int BID;
    private final double Quantity;
    private final String Text;
    private final boolean Withdrawal;

    public CancelBookData(int PID, int BID, double quantity, String text, boolean Withdrawal) {
        this.PID = PID;
        this.BID = BID;
        Quantity = quantity;
        Text = text;
        this.Withdrawal = Withdrawal;
    }
}
