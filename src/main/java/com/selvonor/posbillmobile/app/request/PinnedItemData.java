/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class PinnedItemData
{
    private final int PID;

    public PinnedItemData(int PID)
    {
        this.PID = PID;
    }
}
