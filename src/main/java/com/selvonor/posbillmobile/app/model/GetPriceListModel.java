/*
 * Pairs a price list id with its name, both held as strings, set by the constructor and changeable
 * through setters.
 */
package com.selvonor.posbillmobile.app.model;

public class GetPriceListModel {
    /**
     * The id is a String, so comparisons need equals rather than ==.
     */
    String PricelistID, Pricelist;

    public GetPriceListModel(String pricelistID, String pricelist) {
        PricelistID = pricelistID;
        Pricelist = pricelist;
    }

    public  String getPricelistID() {
        return PricelistID;
    }

    public void setPricelistID(String pricelistID) {
        PricelistID = pricelistID;
    }

    public String getPricelist() {
        return Pricelist;
    }

    public void setPricelist(String pricelist) {
        Pricelist = pricelist;
    }
}
