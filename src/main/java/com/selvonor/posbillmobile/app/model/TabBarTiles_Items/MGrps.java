/*
 * Gson model for one main group in the tile tree, holding a BColor value, the MGrp string and the
 * SGrps sub-groups below it.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

public class MGrps
{
	@SerializedName("BColor")
    private String BColor;

    public String getBColor ()
    {
        return BColor;
    }

    public void setBColor (String BColor)
    {
        this.BColor = BColor;
    }

    @SerializedName("MGrp")
    private String MGrp;

    public String getMGrp ()
    {
        return MGrp;
    }

    public void setMGrp (String MGrp)
    {
        this.MGrp = MGrp;
    }

    /**
     * Filled from the JSON key SGrps and null when that key is missing. Because it is an array,
     * toString prints the array reference rather than the sub-groups.
     */
    @SerializedName("SGrps")
    private SGrps[] SGrps;

    public SGrps[] getSGrps ()
    {
        return SGrps;
    }

    public void setSGrps (SGrps[] SGrps)
    {
        this.SGrps = SGrps;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [BColor = "+BColor+", MGrp = "+MGrp+", SGrps = "+SGrps+"]";
    }
}

//model/TabBarTiles_Items/MGrps.java
