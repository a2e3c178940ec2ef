/*
 * Request pairing the base API, Mac and Error values with a list of SetLossData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetLoss extends BaseRequest {
    List<SetLossData> Data = new ArrayList<>();

    public SetLoss(String API, String Mac, String Error, List<SetLossData> data)
    {
        super(API, Mac, Error);
        // Replaces the initial empty list with the caller's list by reference; null leaves Data
        // null.
        this.Data = data;
    }
}
