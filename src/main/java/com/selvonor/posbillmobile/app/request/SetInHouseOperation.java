/*
 * Request pairing the base API, Mac and Error values with a list of SetInHouseOperationData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetInHouseOperation extends BaseRequest {
    List<SetInHouseOperationData> Data = new ArrayList<>();

    public SetInHouseOperation(String API, String Mac, String Error, List<SetInHouseOperationData> data)
    {
        super(API, Mac, Error);
        // Stores the passed list itself, so the caller and this request share it; a null argument
        // leaves Data null.
        this.Data = data;
    }
}
