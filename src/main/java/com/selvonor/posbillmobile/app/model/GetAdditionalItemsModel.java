/*
 * Holds an item's ANr as a string, its text and a double price. The only constructor sets all
 * three, so there is no no-argument constructor; setters can replace each value later.
 */
package com.selvonor.posbillmobile.app.model;

public class GetAdditionalItemsModel {

   String ANr;
   String Text;
   double Price;


    public GetAdditionalItemsModel(String ANr, String text, double price) {
        this.ANr = ANr;
        Text = text;
        Price = price;
    }

    public String getANr() {
        return ANr;
    }

    public void setANr(String ANr) {
        this.ANr = ANr;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
