/*
 * Request pairing the base API, Mac and Error values with a list of SplitSZ1Data items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SplitSZ1 extends BaseRequest
{
    List<SplitSZ1Data> Data = new ArrayList<>();

    public SplitSZ1(String API, String Mac, String Error, List<SplitSZ1Data> data)
    {
        super(API, Mac, Error);
        // Replaces the initial empty list with the caller's list by reference; null leaves Data
        // null.
        this.Data = data;
    }
}
