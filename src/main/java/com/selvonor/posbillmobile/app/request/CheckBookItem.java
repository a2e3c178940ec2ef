/*
 * Request that carries CheckBookItemData entries after the client ID, date and type header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckBookItem extends BaseRequest {

    List<CheckBookItemData> Data = new ArrayList<>();

    public CheckBookItem(String clientID, String date, String type, List<CheckBookItemData> data) {
        super(clientID, date, type);
        this.Data = data;
    }
}
