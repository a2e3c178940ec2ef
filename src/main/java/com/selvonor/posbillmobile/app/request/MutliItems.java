/*
 * Request pairing the base API, Mac and Error values with a list of MultiItemsData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class MutliItems extends BaseRequest
{
    List<MultiItemsData> Data = new ArrayList<>();

    public MutliItems(String API, String Mac, String Error, List<MultiItemsData> data)
    {
        super(API, Mac, Error);
        // The initial empty list is discarded for the caller's list; passing null leaves Data
        // null.
        this.Data = data;
    }
}
