/*
 * Payload item with a PID and a double DISCOUNT fixed at construction; unlike SetDiscountData it
 * has no BID.
 */
package com.selvonor.posbillmobile.app.request;

public class SetDiscountOperationData
{
    private final int PID;
    private final double DISCOUNT;

    public SetDiscountOperationData(int PID, double DISCOUNT)
    {
        this.PID = PID;
        this.DISCOUNT = DISCOUNT;
    }
}
