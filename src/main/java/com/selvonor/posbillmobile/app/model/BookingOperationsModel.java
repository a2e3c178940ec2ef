/*
 * Serializable carrier for one booking operation and the server's answer to it. It holds double
 * amounts (Qty, EPrice, GPrice, Discount, Saldo), int ids such as BID, BonNr, PID and GastID, and
 * flags for take-away, cancel, course call and additional item. It also holds the result, error
 * and message fields of a reply. Only the implicit no-argument constructor exists, so every field
 * keeps its Java default until a setter runs.
 */
package com.selvonor.posbillmobile.app.model;

import java.io.Serializable;

public class BookingOperationsModel  implements Serializable {
    /**
     * The amounts are doubles, and the class does no rounding, so each value is stored exactly as
     * set.
     */
    double Qty;
    double  EPrice;
    double GPrice;
    double Discount;
    /**
     * There are two take-away flags, BookinData_TakeAway and TakeAway; each has its own accessors
     * and nothing here keeps them in step.
     */
    boolean BookinData_TakeAway;
    /**
     * The item number is text, while BonNr and the other numeric ids are ints.
     */
    String ItemNr;
    int BID;
    int BonNr;
    int BType;
    int InHouseVoucher;
    String course;
    int PID;
    int GastID;
    /**
     * ErrorCode and MessageID start at 0 and ErrorText and MessageText at null, so a fresh
     * instance reads as code 0 with no text.
     */
    int ErrorCode ;
    int  MessageID;
    String PosID;
    String DateString;
    String Type;
    String ErrorText ;
    String MessageText ;
    String TName;
    String BText ;
    String AddText ;
    /**
     * Result starts as false, so an instance that was never filled reports false through isResult.
     */
    boolean Result;
    boolean TakeAway ;
    boolean Discountable;
    boolean Cancel ;
    boolean courseCall;
    boolean AdditionalItem;

    /**
     * Reads the same field as getBookinData_TakeAway further down, so the two accessors always
     * agree.
     */
    public boolean isBookinData_TakeAway() {
        return BookinData_TakeAway;
    }

    public boolean isAdditionalItem() {
        return AdditionalItem;
    }

    public void setAdditionalItem(boolean additionalItem) {
        AdditionalItem = additionalItem;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourseCall(boolean courseCall) {
        this.courseCall = courseCall;
    }

    public boolean isCourseCall() {
        return courseCall;
    }

    /**
     * Saldo is declared between the accessors but is an ordinary field; it starts at 0.0.
     */
    double Saldo ;

    public String getPosID() {
        return PosID;
    }

    public void setPosID(String posID) {
        PosID = posID;
    }

    public String getDateString() {
        return DateString;
    }

    public void setDateString(String dateString) {
        DateString = dateString;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getErrorText() {
        return ErrorText;
    }

    public void setErrorText(String errorText) {
        ErrorText = errorText;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }

    public String getBText() {
        return BText;
    }

    public void setBText(String BText) {
        this.BText = BText;
    }

    public String getAddText() {
        return AddText;
    }

    public void setAddText(String addText) {
        AddText = addText;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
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

    public boolean isCancel() {
        return Cancel;
    }

    public void setCancel(boolean cancel) {
        Cancel = cancel;
    }

    public double getSaldo() {
        return Saldo;
    }

    public void setSaldo(double saldo) {
        Saldo = saldo;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    public double getEPrice() {
        return EPrice;
    }

    public void setEPrice(double EPrice) {
        this.EPrice = EPrice;
    }

    public double getGPrice() {
        return GPrice;
    }

    public void setGPrice(double GPrice) {
        this.GPrice = GPrice;
    }

    public boolean getBookinData_TakeAway() {
        return BookinData_TakeAway;
    }

    public void setBookinData_TakeAway(boolean bookinData_TakeAway) {
        BookinData_TakeAway = bookinData_TakeAway;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public int getMessageID() {
        return MessageID;
    }

    public void setMessageID(int messageID) {
        MessageID = messageID;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getGastID() {
        return GastID;
    }

    public void setGastID(int gastID) {
        GastID = gastID;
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

    public int getBType() {
        return BType;
    }

    public void setBType(int BType) {
        this.BType = BType;
    }

    public int getInHouseVoucher() {
        return InHouseVoucher;
    }

    public void setInHouseVoucher(int inHouseVoucher) {
        InHouseVoucher = inHouseVoucher;
    }

}
