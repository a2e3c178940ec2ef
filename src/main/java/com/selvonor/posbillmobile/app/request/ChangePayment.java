/*
 * Request that carries ChangePaymentData entries after the BaseRequest header fields.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class ChangePayment extends BaseRequest {

    private List<ChangePaymentData> Data = new ArrayList<>();

    public ChangePayment(String clientID, String date, String type, List<ChangePaymentData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
