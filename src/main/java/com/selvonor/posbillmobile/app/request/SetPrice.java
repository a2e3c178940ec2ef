/*
 * Request pairing the base API, Mac and Error values with a list of SetPriceData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetPrice extends BaseRequest {
    List<SetPriceData> Data = new ArrayList<>();

    public SetPrice(String API, String Mac, String Error, List<SetPriceData> data)
    {
        super(API, Mac, Error);
        // Uses the given list itself, not a copy, so passing null leaves Data null.
        this.Data = data;
    }
}
