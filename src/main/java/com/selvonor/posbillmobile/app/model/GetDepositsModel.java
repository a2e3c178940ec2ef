/*
 * Holds one article line with two int ids, an article number, bill text, price, quantity and
 * course settings. The constructor sets the values and setters change them; the class has no logic
 * of its own.
 */
package com.selvonor.posbillmobile.app.model;

public class GetDepositsModel {
    /**
     * PID and ArtikleID are set only by the constructor or their setters, and neither checks the
     * range.
     */
    int PID, ArtikleID;
    String ArtikleNr, BillTest;
    double Price;
    /**
     * Qty is not a constructor argument, so it stays 0.0 until setQty is called.
     */
    double Qty;
    String course;

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    /**
     * Every field except Qty is set here, and course and the strings are stored as given,
     * including null.
     */
    public GetDepositsModel(int PID, int artikleID, String artikleNr, String billTest, double price, String course, boolean courseCall) {
        this.PID = PID;
        ArtikleID = artikleID;
        ArtikleNr = artikleNr;
        BillTest = billTest;
        Price = price;
        this.course = course;
        this.courseCall = courseCall;
    }

    public String getCourse() {
        return course;
    }

    /**
     * courseCall is declared below the constructor but is still assigned there, because the order
     * of instance fields does not limit where methods can use them.
     */
    boolean courseCall;

    public boolean isCourseCall() {
        return courseCall;
    }

    public void setCourseCall(boolean courseCall) {
        this.courseCall = courseCall;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getArtikleID() {
        return ArtikleID;
    }

    public void setArtikleID(int artikleID) {
        ArtikleID = artikleID;
    }

    public String getArtikleNr() {
        return ArtikleNr;
    }

    public void setArtikleNr(String artikleNr) {
        ArtikleNr = artikleNr;
    }

    public String getBillTest() {
        return BillTest;
    }

    public void setBillTest(String billTest) {
        BillTest = billTest;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
