/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SetTakeAwayData {
    private final int PID;

    public SetTakeAwayData(int PID)
    {
        this.PID = PID;
    }
}
