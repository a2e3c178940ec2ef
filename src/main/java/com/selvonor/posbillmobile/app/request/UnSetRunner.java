/*
 * Request pairing the base API, Mac and Error values with a list of UnSetRunnerData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class UnSetRunner extends BaseRequest
{
    List<UnSetRunnerData> Data = new ArrayList<>();

    public UnSetRunner(String API, String Mac, String Error, List<UnSetRunnerData> data)
    {
        super(API, Mac, Error);
        // The caller's list replaces the initial empty list and stays shared with the caller; null
        // leaves Data null.
        this.Data = data;
    }
}
