/*
 * Holds one ArticleID string and has no getters or setters.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckBookItemData {

    private String ArticleID;

    public CheckBookItemData(String articleID) {
        this.ArticleID = articleID;
    }
}
