/*
 * Request that carries BookItemDataZA lines, each with its BaseBID, after the shared header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookItemZA extends BaseRequest {

    public List<BookItemDataZA> Data = new ArrayList<>();

    public BookItemZA(String clientID, String date, String type, List<BookItemDataZA> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
