/*
 * Holds one booking line: bon number, item number, two prices, text, type, discount, voucher,
 * quantity and flags for take-away, discountable, cancel and additional item. One constructor call
 * sets every field, and setters then change single fields without checks or derived values.
 */
package com.selvonor.posbillmobile.app.model;

public class ToBookingsModel {
    /**
     * EPrice, Discount and InHouseVoucher are ints while GPrice and Qty are doubles, so only the
     * last two can hold fractions.
     */
    int BID, BonNr,  EPrice, BType, Discount, InHouseVoucher;
    String ItemNr, BText, AddText;
    boolean TakeAway, Discountable, Cancel, AdditionalItem;
    double GPrice, Qty;

    public double getQty() {
        return Qty;
    }

    /**
     * The int argument widens into the double field, so this setter stores whole quantities only;
     * for example, 2 becomes 2.0, and a quantity such as 0.5 can come only through the
     * constructor.
     */
    public void setQty(int qty) {
        Qty = qty;
    }


    public boolean isAdditionalItem() {
        return AdditionalItem;
    }

    public void setAdditionalItem(boolean additionalItem) {
        AdditionalItem = additionalItem;
    }

    public int getBID() {
        return BID;
    }

    public void setBID(int BID) {
        this.BID = BID;
    }
    public int getBonNr() {
        return BonNr;
    }

    public void setBonNr(int bonNr) {
        BonNr = bonNr;
    }

    public String getItemNr() {
        return ItemNr;
    }

    public void setItemNr(String itemNr) {
        ItemNr = itemNr;
    }

    public int getEPrice() {
        return EPrice;
    }

    public void setEPrice(int EPrice) {
        this.EPrice = EPrice;
    }
    public double getGPrice() {
        return GPrice;
    }

    /**
     * The int widens into the double field the same way as in setQty; for example, 5 is stored as
     * 5.0.
     */
    public void setGPrice(int GPrice) {
        this.GPrice = GPrice;
    }
    public String getBText() {
        return BText;
    }

    public void setBText(String BText) {
        this.BText = BText;
    }

    public boolean isTakeAway() {
        return TakeAway;
    }

    public void setTakeAway(boolean takeAway) {
        TakeAway = takeAway;
    }

    public boolean isDiscountable() {
        return Discountable;
    }

    public void setDiscountable(boolean discountable) {
        Discountable = discountable;
    }

    public int getBType() {
        return BType;
    }

    public void setBType(int BType) {
        this.BType = BType;
    }

    public String getAddText() {
        return AddText;
    }

    public void setAddText(String addText) {
        AddText = addText;
    }

    public boolean isCancel() {
        return Cancel;
    }

    public void setCancel(boolean cancel) {
        Cancel = cancel;
    }

    public int getDiscount() {
        return Discount;
    }

    public void setDiscount(int discount) {
        Discount = discount;
    }

    public int getInHouseVoucher() {
        return InHouseVoucher;
    }

    public void setInHouseVoucher(int inHouseVoucher) {
        InHouseVoucher = inHouseVoucher;
    }

    /**
     * Arguments follow a fixed order: BID, bonNr, itemNr, EPrice, GPrice, BText, takeAway,
     * discountable, BType, addText, cancel, discount, inHouseVoucher, qty, additionalItem. Several
     * neighbours share a type, so swapping two ints or two booleans still compiles and silently
     * stores the values in the wrong fields.
     */
    public ToBookingsModel(int BID, int bonNr, String itemNr, int EPrice, double GPrice, String BText, boolean takeAway, boolean discountable, int BType, String addText, boolean cancel, int discount, int inHouseVoucher, double qty, boolean additionalItem ) {
        this.BID = BID;
        this.Qty= qty;
        BonNr = bonNr;
        ItemNr = itemNr;
        this.EPrice = EPrice;
        this.GPrice = GPrice;
        this.BText = BText;
        TakeAway = takeAway;
        Discountable = discountable;
        this.BType = BType;
        AddText = addText;
        Cancel = cancel;
        Discount = discount;
        InHouseVoucher = inHouseVoucher;
        AdditionalItem = additionalItem;
    }




}
