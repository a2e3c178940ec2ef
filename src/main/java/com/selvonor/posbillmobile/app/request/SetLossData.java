/*
 * Payload item holding a PID and a BID, both fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SetLossData {
    private final int PID, BID;

    public SetLossData(int PID, int BID)
    {
        this.PID = PID;
        this.BID = BID;
    }
}
