/*
 * Request pairing the base API, Mac and Error values with a list of SplitStartData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SplitStart extends BaseRequest
{
    List<SplitStartData> Data = new ArrayList<>();

    public SplitStart(String API, String Mac, String Error, List<SplitStartData> data)
    {
        super(API, Mac, Error);
        // Keeps the caller's list itself, so later changes to it show here; a null argument leaves
        // Data null.
        this.Data = data;
    }
}
