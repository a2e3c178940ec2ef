/*
 * Request whose Data list holds CheckArticleData entries, after the client ID, date and type.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckArticle extends BaseRequest {

    private List<CheckArticleData> Data = new ArrayList<>();

    public CheckArticle(String clientID, String date, String type, List<CheckArticleData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
