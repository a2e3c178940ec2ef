/*
 * Pairs an in-house text id with its text; the constructor sets both and setters can replace them.
 */
package com.selvonor.posbillmobile.app.model;

public class GetInHouseTextModel {
    /**
     * No check is made, so a null text is stored as given.
     */
    int IHTID;
    String IHTText;

    public GetInHouseTextModel(int IHTID, String IHTText) {
        this.IHTID = IHTID;
        this.IHTText = IHTText;
    }

    public int getIHTID() {
        return IHTID;
    }

    public void setIHTID(int IHTID) {
        this.IHTID = IHTID;
    }

    public String getIHTText() {
        return IHTText;
    }

    public void setIHTText(String IHTText) {
        this.IHTText = IHTText;
    }
}
