/*
 * Request pairing the base API, Mac and Error values with a list of SplitBillData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SplitBill extends BaseRequest
{
    List<SplitBillData> Data = new ArrayList<>();

    public SplitBill(String API, String Mac, String Error, List<SplitBillData> data)
    {
        super(API, Mac, Error);
        // Keeps the caller's list rather than a copy, so a null argument leaves Data null.
        this.Data = data;
    }
}
