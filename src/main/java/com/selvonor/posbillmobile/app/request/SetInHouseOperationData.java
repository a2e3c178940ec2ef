/*
 * Payload item with a PID and an INHOUSETEXTID fixed at construction; unlike SetInHouseData it has
 * no BID.
 */
package com.selvonor.posbillmobile.app.request;

public class SetInHouseOperationData
{
    private final int PID, INHOUSETEXTID;

    public SetInHouseOperationData(int PID, int INHOUSETEXTID)
    {
        this.PID = PID;
        this.INHOUSETEXTID = INHOUSETEXTID;
    }
}
