/*
 * Holds a booking line with the same fields as SplitFromBookings, except that every numeric value
 * is an int, ItemNr included, and there is no quantity or additional-item flag. Instances come
 * from the thirteen-argument constructor, the only one declared, and every field has a setter. The
 * fields are package-private, so classes in SplitModels can reach them directly.
 */
package com.selvonor.posbillmobile.app.model.SplitModels;

public class SplitToBookings {
    int BID;
    int BonNr;
    /**
     * This is an int, while SplitFromBookings keeps ItemNr as a String, so moving a value between
     * the two needs an explicit parse.
     */
    int ItemNr;
    int EPrice;
    /**
     * GPrice is an int here, so a double total cast into it loses its fraction; for example, 12.75
     * becomes 12.
     */
    int GPrice;
    String BText;
    boolean TakeAway;
    boolean Discountable;
    int BType;
    String AddText;
    boolean Cancel;
    int Discount;
    int InHouseVoucher;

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

    public int getItemNr() {
        return ItemNr;
    }

    public void setItemNr(int itemNr) {
        ItemNr = itemNr;
    }

    public int getEPrice() {
        return EPrice;
    }

    public void setEPrice(int EPrice) {
        this.EPrice = EPrice;
    }

    public int getGPrice() {
        return GPrice;
    }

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
     * Arguments are assigned in the same order as the fields. Adjacent int parameters can be
     * swapped without a compile error, so match each position to this signature.
     */
    public SplitToBookings(int BID, int bonNr, int itemNr, int EPrice, int GPrice, String BText, boolean takeAway, boolean discountable, int BType, String addText, boolean cancel, int discount, int inHouseVoucher) {
        this.BID = BID;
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
    }
}
