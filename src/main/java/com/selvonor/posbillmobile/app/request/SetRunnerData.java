/*
 * Payload item holding one ArticleID string, the same shape as UnSetRunnerData.
 */
package com.selvonor.posbillmobile.app.request;

public class SetRunnerData {
    String ArticleID;
    public SetRunnerData(String ArticleID) {
        this.ArticleID=ArticleID;
    }

}
