/*
 * Payload item holding a FromPID and a ToPID, both fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SplitEndData {
    private final int FromPID, ToPID;

    public SplitEndData(int FromPID, int ToPID)
    {
        this.FromPID = FromPID;
        this.ToPID = ToPID;
    }
}
