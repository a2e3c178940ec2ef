/*
 * Holds the article details of a get-article-info response as the Data member of GetArticleInfo.
 * Gson fills each field from the exact JSON key named in its annotation, and a missing key leaves
 * the default of 0, 0.0f or null.
 */
package com.selvonor.posbillmobile.app.model.AGETARTICLEINFO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable
{
    @SerializedName("ArticleNr")
    private int ArticleNr;

    /**
     * Price is a float, so decimal amounts are stored with binary rounding; for example, 0.1f is
     * held as slightly more than 0.1.
     */
    @SerializedName("Price")
    private float Price;

    @SerializedName("Text")
    private String Text;

    @SerializedName("AdditionalInfo")
    private String AdditionalInfo;

    public int getArticleNr ()
    {
        return ArticleNr;
    }

    public void setArticleNr (int ArticleNr)
    {
        this.ArticleNr = ArticleNr;
    }

    public float getPrice ()
    {
        return Price;
    }

    public void setPrice (float Price)
    {
        this.Price = Price;
    }

    public String getText ()
    {
        return Text;
    }

    public void setText (String Text)
    {
        this.Text = Text;
    }

    public String getAdditionalInfo ()
    {
        return AdditionalInfo;
    }

    public void setAdditionalInfo (String AdditionalInfo)
    {
        this.AdditionalInfo = AdditionalInfo;
    }

    @Override
    public String toString()
    {
        // The text is built from the current field values, so null strings print as "null".
        return "ClassPojo [ArticleNr = "+ArticleNr+", Price = "+Price+", Text = "+Text+", AdditionalInfo = "+AdditionalInfo+"]";
    }
}
