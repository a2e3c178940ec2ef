/*
 * Request pairing the base API, Mac and Error values with a list of SplitEndData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SplitEnd extends BaseRequest
{
    List<SplitEndData> Data = new ArrayList<>();

    public SplitEnd(String API, String Mac, String Error, List<SplitEndData> data)
    {
        super(API, Mac, Error);
        // Uses the given list itself in place of the initial empty list; passing null leaves Data
        // null.
        this.Data = data;
    }
}
