/*
 * Request pairing the base API, Mac and Error values with a list of SetDiscountData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetDiscount extends BaseRequest
{
    List<SetDiscountData> Data = new ArrayList<>();

    public SetDiscount(String API, String Mac, String Error, List<SetDiscountData> data)
    {
        super(API, Mac, Error);
        // Stores the given list by reference, discarding the initial empty list; a null argument
        // makes Data null.
        this.Data = data;
    }
}
