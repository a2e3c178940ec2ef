/*
 * Request pairing the base API, Mac and Error values with a list of PrintLastBillData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class PrintLastBill extends BaseRequest {
    List<PrintLastBillData> Data = new ArrayList<>();

    public PrintLastBill(String API, String Mac, String Error, List<PrintLastBillData> data)
    {
        super(API, Mac, Error);
        // Replaces the initial empty list with the caller's list by reference; passing null leaves
        // Data null.
        this.Data = data;
    }
}
