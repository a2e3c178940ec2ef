/*
 * Request pairing the base API, Mac and Error values with a list of SetCustomerData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetCustomer extends BaseRequest {
    List<SetCustomerData> Data = new ArrayList<>();

    public SetCustomer(String API, String Mac, String Error, List<SetCustomerData> data)
    {
        super(API, Mac, Error);
        // Uses the caller's list itself in place of the initial empty list; null leaves Data null.
        this.Data = data;
    }
}
