/*
 * Holds final PID and BID ints that are fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckCancelBookData {

    private final int PID;
    private final int BID;

    public CheckCancelBookData(int PID, int BID) {
        this.PID = PID;
        this.BID = BID;
    }
}
