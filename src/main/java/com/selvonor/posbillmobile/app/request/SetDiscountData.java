/*
 * Payload item with a PID, a BID and a double Discount, all fixed at construction; the constructor
 * accepts any Discount value as given.
 */
package com.selvonor.posbillmobile.app.request;

public class SetDiscountData {
    private final int PID, BID;
    private final double Discount;

    public SetDiscountData(int PID, int BID, double Discount)
    {
        this.PID = PID;
        this.BID = BID;
        this.Discount = Discount;
    }
}
