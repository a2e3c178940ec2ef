/*
 * Payload item holding a single int PID given at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class OpenOperationData {
    private int PID;

    public OpenOperationData(int PID) {
        this.PID = PID;
    }

}
