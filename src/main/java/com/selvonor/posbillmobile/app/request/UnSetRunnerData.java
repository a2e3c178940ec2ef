/*
 * Payload item holding one ArticleID string, the same shape as SetRunnerData.
 */
package com.selvonor.posbillmobile.app.request;

public class UnSetRunnerData {
    String ArticleID;

    public UnSetRunnerData(String ArticleID)
    {
        this.ArticleID = ArticleID;
    }
}
