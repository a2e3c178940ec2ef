/*
 * Holds one booking line in typed form: the line fields that BookingData carries as strings, plus
 * a double quantity and an AdditionalItem flag. Code creates instances through the
 * fifteen-argument constructor, the only one declared, and can change any field afterwards through
 * setters. The fields are package-private, so other classes in SplitModels can also read and write
 * them directly.
 */
package com.selvonor.posbillmobile.app.model.SplitModels;

public class SplitFromBookings {

    int BID;
    /**
     * This is a double, so fractional amounts such as 0.5 can be stored, unlike the int fields.
     */
    double Qty;
    int BonNr;
    String ItemNr;
    int EPrice;
    double GPrice;
    String BText;
    boolean TakeAway;
    boolean Discountable;
    int BType;
    String AddText;
    boolean Cancel;
    int Discount;
    int InHouseVoucher;
    boolean AdditionalItem;

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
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
     * The int argument widens to double, so 12 is stored as 12.0.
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
     * The parameter order differs from the field order: qty and additionalItem come last. Several
     * neighbouring int, boolean and String parameters share a type, so a call that swaps, say,
     * bonNr and EPrice still compiles but stores the wrong values. Check positions against this
     * signature when calling it.
     */
    public SplitFromBookings(int BID, int bonNr, String itemNr, int EPrice, double GPrice, String BText, boolean takeAway, boolean discountable, int BType, String addText, boolean cancel, int discount, int inHouseVoucher, double qty, boolean additionalItem) {
        this.BID = BID;
        Qty = qty;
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
