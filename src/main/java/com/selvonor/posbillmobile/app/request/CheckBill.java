/*
 * Request that sends CheckBillData entries after the shared header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckBill extends BaseRequest {

    List<CheckBillData> Data = new ArrayList<>();

    public CheckBill(String clientID, String date, String type, List<CheckBillData> data) {
        super(clientID, date, type);
        this.Data = data;
    }
}
