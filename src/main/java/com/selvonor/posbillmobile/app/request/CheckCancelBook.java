/*
 * Request whose Data list holds CheckCancelBookData entries, after the BaseRequest header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckCancelBook extends BaseRequest {

    List<CheckCancelBookData> Data = new ArrayList<>();

    public CheckCancelBook(String clientID, String date, String type, List<CheckCancelBookData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
