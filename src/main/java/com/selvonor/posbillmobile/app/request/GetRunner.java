/*
 * Request carrying the base API, Mac and Error values plus a list of GetRunnerData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetRunner extends BaseRequest {
    List<GetRunnerData> Data = new ArrayList<>();

    public GetRunner(String API, String Mac, String Error, List<GetRunnerData> data) {
        super(API, Mac, Error);
        // Keeps the caller's list by reference, replacing the initial empty list, so a null
        // argument leaves Data null.
        this.Data = data;
    }
}
