/*
 * Request that sends a list of BookTipData entries after the BaseRequest header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookTip extends BaseRequest {

    List<BookTipData> Data = new ArrayList<>();

    public BookTip(String clientID, String date, String type, List<BookTipData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
