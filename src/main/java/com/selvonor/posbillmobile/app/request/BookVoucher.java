/*
 * Request whose Data list holds BookVoucherData entries, after the shared header fields.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookVoucher extends BaseRequest {


    List<BookVoucherData> Data = new ArrayList<>();

    public BookVoucher(String clientID, String date, String type, List<BookVoucherData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
