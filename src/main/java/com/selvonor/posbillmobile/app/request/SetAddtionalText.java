/*
 * Request pairing the base API, Mac and Error values with a list of SetAdditionalTestsData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetAddtionalText extends BaseRequest
{
    List<SetAdditionalTestsData> Data = new ArrayList<>();

    public SetAddtionalText(String API, String Mac, String Error, List<SetAdditionalTestsData> data)
    {
        super(API, Mac, Error);
        // Holds the caller's list and its items by reference, so a setAdditionalValue call made
        // later on an item is seen here; null leaves Data null.
        this.Data = data;
    }
}
