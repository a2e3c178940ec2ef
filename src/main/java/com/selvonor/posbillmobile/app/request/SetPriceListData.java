/*
 * Payload item pairing a fixed PID with a PricelistID held as a String, not an int.
 */
package com.selvonor.posbillmobile.app.request;

public class SetPriceListData {
    private final int PID;
    private final String PricelistID;

    public SetPriceListData(int PID, String PricelistID)
    {
        this.PID = PID;
        this.PricelistID = PricelistID;
    }
}
