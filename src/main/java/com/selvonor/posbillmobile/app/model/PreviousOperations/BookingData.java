/*
 * Holds one booking line of a previous operation, as Gson maps it from the Booking-Data array
 * inside Data. Every JSON-backed field is a String, so quantities, prices and flags arrive as raw
 * text, and any numeric or boolean use needs parsing by the caller. A missing key leaves its field
 * null. CourseCall and Course carry no annotation, so Gson matches them to keys with the same
 * names, and this class gives them no accessors. Being Serializable lets lines travel inside a
 * serialized Data.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingData implements Serializable {

    @SerializedName("BID")
    private String BID;

    @SerializedName("GPrice")
    private String GPrice;

    @SerializedName("TakeAway")
    private String TakeAway;

    @SerializedName("InHouseVoucher")
    private String InHouseVoucher;

    @SerializedName("BText")
    private String BText;

    @SerializedName("Qty")
    private String Qty;

    @SerializedName("BonNr")
    private String BonNr;

    @SerializedName("Cancel")
    private String Cancel;

    @SerializedName("Discount")
    private String Discount;

    @SerializedName("AddText")
    private String AddText;

    @SerializedName("ItemNr")
    private String ItemNr;

    @SerializedName("BType")
    private String BType;

    @SerializedName("EPrice")
    private String EPrice;

    @SerializedName("Discountable")
    private String Discountable;

    /**
     * This field is primitive, so it reads false when the JSON omits the key, while the String
     * fields stay null.
     */
    private boolean CourseCall;

    private String Course;

    /**
     * Returns the raw string as decoded, with no trimming or number parsing.
     */
    public String getBID ()
    {
        return BID;
    }

    public void setBID (String BID)
    {
        this.BID = BID;
    }

    public String getGPrice ()
    {
        return GPrice;
    }

    public void setGPrice (String GPrice)
    {
        this.GPrice = GPrice;
    }

    public String getTakeAway ()
    {
        return TakeAway;
    }

    public void setTakeAway (String TakeAway)
    {
        this.TakeAway = TakeAway;
    }

    public String getInHouseVoucher ()
    {
        return InHouseVoucher;
    }

    public void setInHouseVoucher (String InHouseVoucher)
    {
        this.InHouseVoucher = InHouseVoucher;
    }

    public String getBText ()
    {
        return BText;
    }

    public void setBText (String BText)
    {
        this.BText = BText;
    }

    public String getQty ()
    {
        return Qty;
    }

    public void setQty (String Qty)
    {
        this.Qty = Qty;
    }

    public String getBonNr ()
    {
        return BonNr;
    }

    public void setBonNr (String BonNr)
    {
        this.BonNr = BonNr;
    }

    public String getCancel ()
    {
        return Cancel;
    }

    public void setCancel (String Cancel)
    {
        this.Cancel = Cancel;
    }

    public String getDiscount ()
    {
        return Discount;
    }

    public void setDiscount (String Discount)
    {
        this.Discount = Discount;
    }

    public String getAddText ()
    {
        return AddText;
    }

    public void setAddText (String AddText)
    {
        this.AddText = AddText;
    }

    public String getItemNr ()
    {
        return ItemNr;
    }

    public void setItemNr (String ItemNr)
    {
        this.ItemNr = ItemNr;
    }

    public String getBType ()
    {
        return BType;
    }

    public void setBType (String BType)
    {
        this.BType = BType;
    }

    public String getEPrice ()
    {
        return EPrice;
    }

    public void setEPrice (String EPrice)
    {
        this.EPrice = EPrice;
    }

    public String getDiscountable ()
    {
        return Discountable;
    }

    public void setDiscountable (String Discountable)
    {
        this.Discountable = Discountable;
    }

    /**
     * Lists the fourteen annotated fields in declaration order; CourseCall and Course are not
     * printed.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [BID = "+BID+", GPrice = "+GPrice+", TakeAway = "+TakeAway+", InHouseVoucher = "+InHouseVoucher+", BText = "+BText+", Qty = "+Qty+", BonNr = "+BonNr+", Cancel = "+Cancel+", Discount = "+Discount+", AddText = "+AddText+", ItemNr = "+ItemNr+", BType = "+BType+", EPrice = "+EPrice+", Discountable = "+Discountable+"]";
    }
}
