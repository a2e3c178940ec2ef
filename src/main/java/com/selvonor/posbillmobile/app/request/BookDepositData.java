/*
 * One deposit line with PID, ArticleID, Price, Quantity, a course string and a courseCall flag.
 * The class has no setters, so the constructor fixes all values.
 */
package com.selvonor.posbillmobile.app.request;

public class BookDepositData {
    private int PID;
    private int ArticleID;
    private double Price;
    private double Quantity;
    private String course;
    private boolean courseCall;

    public BookDepositData(int pID, int articleID, double price, double quantity, String course, boolean courseCall) {
        PID = pID;
        ArticleID = articleID;
        Price = price;
        Quantity = quantity;
        this.course = course;
        this.courseCall = courseCall;
    }
}
