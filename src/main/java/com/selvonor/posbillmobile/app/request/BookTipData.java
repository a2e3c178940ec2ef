/*
 * One tip entry pairing an int PID with a double PRICE.
 */
package com.selvonor.posbillmobile.app.request;

public class BookTipData {
    int PID;
    double PRICE;

    public BookTipData(int PID, double PRICE) {
        this.PID = PID;
        this.PRICE = PRICE;
    }
}
