/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SplitSZ1Data {
    private final int PID;

    public SplitSZ1Data(int PID)
    {
        this.PID = PID;
    }
}
