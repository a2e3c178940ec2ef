/*
 * Holds a FromPID and a ToPID, both ints, which only the constructor sets.
 */
package com.selvonor.posbillmobile.app.request;

public class ChangeOperationData {

    int FromPID;
    int ToPID;

    public ChangeOperationData(int fromPID, int toPID) {
        FromPID = fromPID;
        ToPID = toPID;
    }
}
