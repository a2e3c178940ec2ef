/*
 * Payload item holding one PID int, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class TicketData
{
    private final int PID;

    public TicketData(int PID)
    {
        this.PID = PID;
    }
}
