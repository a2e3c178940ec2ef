/*
 * Holds one article parsed from JSON by Gson and passed between screens as a Serializable, for
 * example in the argument bundle of the sub-group pager. The SerializedName annotations map the
 * server keys to the fields, so key names and field names can differ.
 */
package com.selvonor.posbillmobile.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Artikel implements Serializable {
    /**
     * The JSON key ANr fills ArtikelID, so the key and the getter name differ.
     */
    @SerializedName("ANr")
    private int ArtikelID;
    @SerializedName("ArtikelNr")
    private String ArtikelNr;
    @SerializedName("Text")
    private String Text;
    @SerializedName("Schriftfarbe")
    private int Schriftfarbe;
    /**
     * The two colors arrive as hex strings under BColor and FColor, while Schriftfarbe is kept as
     * an int.
     */
    @SerializedName("BColor")
    private String hexBackColor;
    @SerializedName("FColor")
    private String hexFontColor;

    public boolean isMulti() {
        return Multi;
    }

    public void setMulti(boolean multi) {
        Multi = multi;
    }

    @SerializedName("Multi")
    private boolean Multi;


    public String getHexFontColor() {
        return hexFontColor;
    }

    public void setHexFontColor(String hexFontColor) {
        this.hexFontColor = hexFontColor;
    }

    public String getHexBackColor() {
        return hexBackColor;
    }

    public void setHexBackColor(String hexBackColor) {
        this.hexBackColor = hexBackColor;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    /**
     * Price has no SerializedName, so Gson fills it only from a JSON key spelled exactly Price.
     */
    private  double Price;

    @SerializedName("Mehrfachartikel")
    private int Mehrfachartikel;
    @SerializedName("Picture")
    private String Picture;

    public Artikel()
    {
    }

    /**
     * The argument order differs from the field order: mehrfachartikel and picture come before
     * price, and the two hex colors come before multi.
     */
    public Artikel(int artikelID, String artikelNr, String text, int schriftfarbe, int mehrfachartikel, String picture, double price, String hexBackColor, String hexFontcolorr , boolean multi) {
        ArtikelID = artikelID;
        ArtikelNr = artikelNr;
        Text = text;
        Schriftfarbe = schriftfarbe;
        Mehrfachartikel = mehrfachartikel;
        Picture = picture;
        Price = price;
        this.hexBackColor  = hexBackColor;
        this.hexFontColor = hexFontcolorr;
        this.Multi=multi;
    }
    public int getArtikelID() {
        return ArtikelID;
    }

    public void setArtikelID(int artikelID) {
        ArtikelID = artikelID;
    }



    public String getArtikelNr() {
        return ArtikelNr;
    }

    public void setArtikelNr(String artikelNr) {
        ArtikelNr = artikelNr;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public int getSchriftfarbe() {
        return Schriftfarbe;
    }

    public void setSchriftfarbe(int schriftfarbe) {
        Schriftfarbe = schriftfarbe;
    }



    public int getMehrfachartikel() {
        return Mehrfachartikel;
    }

    public void setMehrfachartikel(int mehrfachartikel) {
        Mehrfachartikel = mehrfachartikel;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }
}
