/*
 * Holds one ArticleNr string, which only the constructor sets.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckArticleData {

    private String ArticleNr;

    public CheckArticleData(String articleNr) {
        this.ArticleNr = articleNr;
    }
}
