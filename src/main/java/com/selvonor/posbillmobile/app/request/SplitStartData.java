/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SplitStartData {
    private final int PID;

    public SplitStartData(int PID)
    {
        this.PID = PID;
    }
}
