/*
 * Request that wraps CheckCustomerCardData entries in Data, after the client ID, date and type
 * header from BaseRequest.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class CheckCustomerCard extends BaseRequest {

    List<CheckCustomerCardData> Data = new ArrayList<>();

    public CheckCustomerCard(String clientID, String date, String type, List<CheckCustomerCardData> data) {
        super(clientID, date, type);
        this.Data = data;
    }
}
