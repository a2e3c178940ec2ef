/*
 * Payload item holding three ints fixed at construction: PID, BID and INHOUSETEXTID.
 */
package com.selvonor.posbillmobile.app.request;

public class SetInHouseData {
    private final int PID, BID, INHOUSETEXTID;

    public SetInHouseData(int PID, int BID, int INHOUSETEXTID)
    {
        this.PID = PID;
        this.BID = BID;
        this.INHOUSETEXTID = INHOUSETEXTID;
    }
}
