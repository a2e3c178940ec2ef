/*
 * One article line for a BookItem request, holding price, quantity, calculated quantity, an age
 * flag, additional text, special price and course data. Only Course and AdditionalTextValue can
 * change after construction.
 */
package com.selvonor.posbillmobile.app.request;

public class BookItemData {
    int PID;
    String ArticleID;
    double Price;
    double Quantity;
    double CalculatedQuantity;
    boolean FromAge;
    String AdditionalText;
    double SpecialPrice;
    String Course;
    boolean CourseCall;
    double AdditionalTextValue;

    public BookItemData(int pID, String articleID, double price, double quantity, double calculatedQuantity, boolean fromAge, String additionalText, double specialPrice, String course, boolean courseCall) {
        PID = pID;
        ArticleID = articleID;
        Price = price;
        Quantity = quantity;
        CalculatedQuantity = calculatedQuantity;
        FromAge = fromAge;
        AdditionalText = additionalText;
        SpecialPrice = specialPrice;
        this.Course = course;
        this.CourseCall = courseCall;
        // AdditionalTextValue is not a constructor argument; it starts at 0.0 and changes only
        // through setAtv.
        AdditionalTextValue = 0.0;
    }

    public void setCourse(String course)
    {
        Course = course;
    }
    public String getCourse(){return Course;}

    /**
     * getAtv and setAtv are the accessors for AdditionalTextValue.
     */
    public double getAtv() {
        return AdditionalTextValue;
    }

    public void setAtv(double atv) {
        AdditionalTextValue = atv;
    }
}
