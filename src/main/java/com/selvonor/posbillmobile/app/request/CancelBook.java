/*
 * Request that carries CancelBookData lines after the client ID, date and type header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CancelBook extends BaseRequest {

    private List<CancelBookData> Data = new ArrayList<>();

    public CancelBook(String clientID, String date, String type, List<CancelBookData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
