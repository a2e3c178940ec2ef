/*
 * Model for one sub-group in the tile tree, holding its Items array plus SGrp, BColor and FColor
 * strings. The fields have no @SerializedName, so Gson matches JSON keys to the field names as
 * written, and renaming a field changes which key it reads.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import java.io.Serializable;

public class SGrps implements Serializable
{
    /**
     * SGrps and Items both implement Serializable, so a sub-group can be serialized together with
     * its items.
     */
    private Items[] Items;

    public Items[] getItems ()
    {
        return Items;
    }

    public void setItems (Items[] Items)
    {
        this.Items = Items;
    }

    private String SGrp;

    public String getSGrp ()
    {
        return SGrp;
    }

    public void setSGrp (String SGrp)
    {
        this.SGrp = SGrp;
    }

    private String BColor;

    public String getBColor ()
    {
        return BColor;
    }

    public void setBColor (String BColor)
    {
        this.BColor = BColor;
    }

    private String FColor;

    public String getFColor ()
    {
        return FColor;
    }

    public void setFColor (String FColor)
    {
        this.FColor = FColor;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Items = "+Items+", SGrp = "+SGrp+", BColor = "+BColor+", FColor = "+FColor+"]";
    }
}
			
//model/TabBarTiles_Items/SGrps.java
