/*
 * Request pairing the base API, Mac and Error values with a list of SetDiscountOperationData
 * items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetDiscountOperation extends BaseRequest
{
    List<SetDiscountOperationData> Data = new ArrayList<>();

    public SetDiscountOperation(String API, String Mac, String Error, List<SetDiscountOperationData> data)
    {
        super(API, Mac, Error);
        // Keeps the caller's list rather than a copy, so later edits to it show here; null leaves
        // Data null.
        this.Data = data;
    }
}
