/*
 * Payload item with a PID, BID and Text fixed at construction, plus one value that can be set
 * afterwards.
 */
package com.selvonor.posbillmobile.app.request;

public class SetAdditionalTestsData
{
    private final int PID;
    private final int BID;
    private final String Text;
    /**
     * This field is neither final nor set by the constructor, so it stays 0.0f until
     * setAdditionalValue is called.
     */
    private float AdditionalTextValue;

    public SetAdditionalTestsData(int PID, int BID, String Text)
    {
        this.PID = PID;
        this.BID = BID;
        this.Text = Text;
    }

    /**
     * Can be called any number of times; each call overwrites the previous value.
     */
    public void setAdditionalValue(float additionalvalue)
    {
        this.AdditionalTextValue = additionalvalue;
    }
}
