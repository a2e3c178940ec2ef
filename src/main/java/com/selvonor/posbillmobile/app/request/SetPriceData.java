/*
 * Payload item with a PID, a BID and a double Price, all fixed at construction and stored as
 * given.
 */
package com.selvonor.posbillmobile.app.request;

public class SetPriceData {
    private final int PID;
    private final int BID;
    private final double Price;

    public SetPriceData(int PID, int BID, double Price)
    {
        this.PID = PID;
        this.BID = BID;
        this.Price = Price;
    }
}
