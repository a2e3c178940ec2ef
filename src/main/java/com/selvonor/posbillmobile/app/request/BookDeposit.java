/*
 * Request that carries a list of BookDepositData entries after the BaseRequest header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookDeposit extends BaseRequest {

    public List<BookDepositData> Data = new ArrayList<>();

    public BookDeposit(String clientID, String date, String type, List<BookDepositData> Data) {
        super(clientID, date, type);
        // Keeps the caller's list itself, not a copy, so passing null leaves Data null.
        this.Data = Data;
    }
}
