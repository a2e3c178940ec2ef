/*
 * Payload item pairing a PID with a CustomerID string, both fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SetCustomerData {
    private final int PID;
    private final String CustomerID;

    public SetCustomerData(int PID, String CustomerID)
    {
        this.PID = PID;
        this.CustomerID = CustomerID;
    }
}
