/*
 * Request pairing the base API, Mac and Error values with a list of SetInHouseData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetInHouse extends BaseRequest {
    List<SetInHouseData> Data = new ArrayList<>();

    public SetInHouse(String API, String Mac, String Error, List<SetInHouseData> data)
    {
        super(API, Mac, Error);
        // The initial empty list is replaced by the caller's list; passing null leaves Data null.
        this.Data = data;
    }
}
