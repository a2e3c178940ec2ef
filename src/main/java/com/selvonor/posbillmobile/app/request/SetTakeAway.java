/*
 * Request pairing the base API, Mac and Error values with a list of SetTakeAwayData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetTakeAway extends BaseRequest
{
    List<SetTakeAwayData> Data = new ArrayList<>();

    public SetTakeAway(String API, String Mac, String Error, List<SetTakeAwayData> data)
    {
        super(API, Mac, Error);
        // Stores the passed list itself, discarding the initial empty one; a null argument makes
        // Data null.
        this.Data = data;
    }
}
