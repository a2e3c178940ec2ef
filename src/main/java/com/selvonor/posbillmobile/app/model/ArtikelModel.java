/*
 * Plain serializable holder for an article's number, text and integer colors, with only getters
 * and setters. Unlike Artikel it has no JSON annotations and no price, and it stores the
 * background color as an int.
 */
package com.selvonor.posbillmobile.app.model;

import java.io.Serializable;

public class ArtikelModel implements Serializable {
    int ArtikelID;
    String ArtikelNr;
    String Text;
    int Schriftfarbe;
    int Backcolor;
    int Mehrfachartikel;

    public int getArtikelID() {
        return ArtikelID;
    }

    public void setArtikelID(int artikelID) {
        ArtikelID = artikelID;
    }

    public int getSchriftfarbe() {
        return Schriftfarbe;
    }

    public void setSchriftfarbe(int schriftfarbe) {
        Schriftfarbe = schriftfarbe;
    }

    public int getBackcolor() {
        return Backcolor;
    }

    public void setBackcolor(int backcolor) {
        Backcolor = backcolor;
    }

    public int getMehrfachartikel() {
        return Mehrfachartikel;
    }

    public void setMehrfachartikel(int mehrfachartikel) {
        Mehrfachartikel = mehrfachartikel;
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

    /**
     * After this constructor the ints are 0 and the strings are null until a setter runs.
     */
    public  ArtikelModel()
    {

    }
    public void setText(String text) {
        Text = text;
    }
}
