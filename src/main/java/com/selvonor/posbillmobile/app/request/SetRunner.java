/*
 * Request pairing the base API, Mac and Error values with a list of SetRunnerData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetRunner extends BaseRequest {
    List<SetRunnerData> Data = new ArrayList<>();
    public SetRunner(String API, String Mac, String Error, List<SetRunnerData> data) {
        super(API, Mac, Error);
        // Keeps the caller's list by reference in place of the initial empty list; null leaves
        // Data null.
        this.Data=data;
    }
}
