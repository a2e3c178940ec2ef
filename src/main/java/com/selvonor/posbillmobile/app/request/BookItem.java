/*
 * Request that sends BookItemData lines after the client ID, date and type header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookItem extends BaseRequest {

    public List<BookItemData> Data = new ArrayList<>();

    public BookItem(String clientID, String date, String type, List<BookItemData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
