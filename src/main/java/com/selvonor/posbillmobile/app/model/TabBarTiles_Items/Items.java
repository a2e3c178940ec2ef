/*
 * Gson model for one tile item, the deepest level of the MGrps, SGrps, Items tree. Every value,
 * including Price and the colour fields, arrives and is stored as a String. It implements
 * Serializable, so an item can be passed wherever java.io.Serializable is required.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Items implements Serializable
{
	@SerializedName("Text")
    private String Text;

    public String getText ()
    {
        return Text;
    }

    public void setText (String Text)
    {
        this.Text = Text;
    }

    @SerializedName("Multi")
    private String Multi;

    public String getMulti ()
    {
        return Multi;
    }

    public void setMulti (String Multi)
    {
        this.Multi = Multi;
    }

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

    /**
     * Price stays text, and turning it into a number, such as "2.50" into 2.5, is left to the
     * caller. A missing Price key leaves the field null.
     */
    @SerializedName("Price")
    private String Price;

    public String getPrice ()
    {
        return Price;
    }

    public void setPrice (String Price)
    {
        this.Price = Price;
    }

    @SerializedName("FColor")
    private String FColor;

    public String getFColor ()
    {
        return FColor;
    }

    public void setFColor (String FColor)
    {
        this.FColor = FColor;
    }

    /**
     * ANr is matched to the JSON key ANr by the annotation, so renaming the field keeps the
     * mapping.
     */
    @SerializedName("ANr")
    private String ANr;

    public String getANr ()
    {
        return ANr;
    }

    public void setANr (String ANr)
    {
        this.ANr = ANr;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Text = "+Text+", Multi = "+Multi+", BColor = "+BColor+", Price = "+Price+", FColor = "+FColor+", ANr = "+ANr+"]";
    }
}
			
//model/TabBarTiles_Items/Items.java
