/*
 * Request pairing the base API, Mac and Error values with a list of OpenOperationData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class OpenOperation extends BaseRequest {
    List<OpenOperationData> Data = new ArrayList<>();

    public OpenOperation(String API, String Mac, String Error, List<OpenOperationData> data)
    {
        super(API, Mac, Error);
        // Stores the given list by reference in place of the initial empty one; a null argument
        // makes Data null.
        this.Data = data;
    }
}
