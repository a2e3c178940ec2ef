/*
 * Holds one subgroup entry: its name, a picture string, the Backcolor and Schriftfarbe ints, the
 * BackcolorAuchArtikel flag and the Artikel items under it. Items are appended one per setArtikel
 * call into a list that starts empty, and getArtikel exposes that list directly.
 */
package com.selvonor.posbillmobile.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewGetHgugartPageSubHeading implements Serializable {
    private String subGrp;
    private String Picture;
    private int Backcolor;
    private int Schriftfarbe;
    private boolean BackcolorAuchArtikel;

    public ViewGetHgugartPageSubHeading(String subGrp, String Picture, int Backcolor, int Schriftfarbe, boolean BackcolorAuchArtike){
        this.subGrp = subGrp;
        this.Picture = Picture;
        this.Backcolor = Backcolor;
        this.Schriftfarbe = Schriftfarbe;
        this.BackcolorAuchArtikel = BackcolorAuchArtike;
    }

    public String getSubGrp() {
        return subGrp;
    }

    public void setSubGrp(String subGrp) {
        this.subGrp = subGrp;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public int getBackcolor() {
        return Backcolor;
    }

    public void setBackcolor(int backcolor) {
        Backcolor = backcolor;
    }

    public int getSchriftfarbe() {
        return Schriftfarbe;
    }
    public void setSchriftfarbe(int schriftfarbe) {
        Schriftfarbe = schriftfarbe;
    }

    public boolean isBackcolorAuchArtikel() {
        return BackcolorAuchArtikel;
    }

    public void setBackcolorAuchArtikel(boolean BackcolorAuchArtike) {
        BackcolorAuchArtikel = BackcolorAuchArtike;
    }
    /**
     * Serializing this object also serializes every Artikel in the list, so Java serialization
     * throws NotSerializableException unless each element's class is Serializable.
     */
    private List<Artikel> artikel = new ArrayList<>();

    public List<Artikel> getArtikel() {
        return artikel;
    }

   /**
    * Each call adds one item rather than replacing the list, and duplicates and null are appended
    * as given.
    */
   public void setArtikel(Artikel artikel) { this.artikel.add(artikel); }
}
