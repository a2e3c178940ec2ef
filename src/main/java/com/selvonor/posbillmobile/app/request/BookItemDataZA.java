/*
 * One article line for a BookItemZA request. Compared with BookItemData it adds BaseBID and has no
 * additional text value. Every field has a getter and a setter, so a line can be edited after it
 * is built and before it is put into the request list.
 */
package com.selvonor.posbillmobile.app.request;

public class BookItemDataZA {
    int PID;
    /**
     * BaseBID is set in the constructor or through setBaseBID and is never derived from the other
     * fields.
     */
    int BaseBID;
    String ArticleID;
    double Price;
    double Quantity;
    double CalculatedQuantity;
    boolean FromAge;
    String AdditionalText;
    double SpecialPrice;
    String course;
    boolean courseCall;

    /**
     * calculatedQuantity arrives here as a double, so fractional values such as 1.5 can only be
     * set through this constructor.
     */
    public BookItemDataZA(int pID, int baseBID, String articleID, double price, double quantity, double calculatedQuantity, boolean fromAge, String additionalText, double specialPrice, String course, boolean courseCall) {
        PID = pID;
        BaseBID = baseBID;
        ArticleID = articleID;
        Price = price;
        Quantity = quantity;
        CalculatedQuantity = calculatedQuantity;
        FromAge = fromAge;
        AdditionalText = additionalText;
        SpecialPrice = specialPrice;
        this.course = course;
        this.courseCall = courseCall;
    }

    public void setCourseCall(boolean courseCall) {
        this.courseCall = courseCall;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public boolean isCourseCall() {
        return courseCall;
    }

    public String getCourse() {
        return course;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getBaseBID() {
        return BaseBID;
    }

    public void setBaseBID(int baseBID) {
        BaseBID = baseBID;
    }

    public String getArticleID() {
        return ArticleID;
    }

    public void setArticleID(String articleID) {
        ArticleID = articleID;
    }

    /**
     * Price and SpecialPrice are stored side by side, and this class never chooses between them.
     */
    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public double getCalculatedQuantity() {
        return CalculatedQuantity;
    }

    /**
     * Takes an int although the field is a double, so 2 is stored as 2.0. A fractional value such
     * as 1.5 cannot be passed here.
     */
    public void setCalculatedQuantity(int calculatedQuantity) {
        CalculatedQuantity = calculatedQuantity;
    }

    public boolean isFromAge() {
        return FromAge;
    }

    public void setFromAge(boolean fromAge) {
        FromAge = fromAge;
    }

    public String getAdditionalText() {
        return AdditionalText;
    }

    public void setAdditionalText(String additionalText) {
        AdditionalText = additionalText;
    }

    public double getSpecialPrice() {
        return SpecialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        SpecialPrice = specialPrice;
    }
}
