/*
 * Request pairing the base API, Mac and Error values with a list of SetPriceListData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetPriceList extends BaseRequest
{
    List<SetPriceListData> Data = new ArrayList<>();

    public SetPriceList(String API, String Mac, String Error, List<SetPriceListData> data)
    {
        super(API, Mac, Error);
        // The caller's list replaces the initial empty list and stays shared with the caller; null
        // leaves Data null.
        this.Data = data;
    }
}
