/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SplitBillData {
    private final int PID;

    public SplitBillData(int PID)
    {
        this.PID = PID;
    }
}
