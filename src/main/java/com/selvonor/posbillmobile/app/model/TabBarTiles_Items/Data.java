/*
 * Gson model for the Data object of a tile response, holding a PID string and an array of MGrps
 * groups, each of which nests SGrps and then Items.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

public class Data
{
    @SerializedName("PID")
    private String PID;

    public String getPID ()
    {
        return PID;
    }

    public void setPID (String PID)
    {
        this.PID = PID;
    }

    /**
     * Stays null when the JSON has no MGrps key, so code that walks the groups must check for null
     * first.
     */
    @SerializedName("MGrps")
    private MGrps[] MGrps;

    public MGrps[] getMGrps ()
    {
        return MGrps;
    }

    public void setMGrps (MGrps[] MGrps)
    {
        this.MGrps = MGrps;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [MGrps = "+MGrps+"]";
    }
}


//model/TabBarTiles_Items/Data.java
