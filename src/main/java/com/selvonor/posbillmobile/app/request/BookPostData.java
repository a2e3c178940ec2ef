/*
 * One posting line where price and quantity are boxed Double values, so either one may be null.
 */
package com.selvonor.posbillmobile.app.request;

public class BookPostData {
    int PID;
    int ArticleID;
    Double Price;
    Double Quantity;

    public BookPostData(int PID, int articleID, Double price, Double quantity) {
        this.PID = PID;
        ArticleID = articleID;
        Price = price;
        Quantity = quantity;
    }
}
