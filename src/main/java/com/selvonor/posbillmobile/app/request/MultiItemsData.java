/*
 * Payload item holding one AID string, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class MultiItemsData
{
    private final String AID;

    public MultiItemsData(String AID)
    {
        this.AID = AID;
    }
}
