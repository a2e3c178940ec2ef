/*
 * Holds one booked line for display: text, extra text, the quantity as a string, two float prices,
 * the article number and a cancel flag. Every value comes in through the constructor and can be
 * changed by a setter; nothing is computed here.
 */
package com.selvonor.posbillmobile.app.model;

public class BookedItemsModel {
    String Text;
    String AdditionalText;
    /**
     * The quantity is kept as text, so any number formatting is up to the caller; the two prices
     * are floats and carry float precision.
     */
    String QTY;
    float EPrice;
    float GPrice;
    boolean cancel ;
    String ArticleNr;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public BookedItemsModel(String text, String additionalText, String QTY, float EPrice, float GPrice, String articleNr,boolean cancel) {
        Text = text;
        AdditionalText = additionalText;
        this.QTY = QTY;
        this.EPrice = EPrice;
        this.GPrice = GPrice;
        this.cancel = cancel;
        ArticleNr =articleNr;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getAdditionalText() {
        return AdditionalText;
    }

    public void setAdditionalText(String additionalText) {
        AdditionalText = additionalText;
    }

    public String getQTY() {
        return QTY;
    }

    public void setQTY(String QTY) {
        this.QTY = QTY;
    }

    public float getEPrice() {
        return EPrice;
    }

    public void setEPrice(float EPrice) {
        this.EPrice = EPrice;
    }

    public float getGPrice() {
        return GPrice;
    }

    public void setGPrice(float GPrice) {
        this.GPrice = GPrice;
    }

    public String getArticleNr() {
        return ArticleNr;
    }

    public void setArticleNr(String articleNr) {
        ArticleNr = articleNr;
    }
}
