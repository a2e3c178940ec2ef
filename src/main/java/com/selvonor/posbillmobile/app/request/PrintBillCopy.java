/*
 * Request pairing the base API, Mac and Error values with a list of PrintBillCopyData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class PrintBillCopy extends BaseRequest {
    List<PrintBillCopyData> Data = new ArrayList<>();

    public PrintBillCopy(String API, String Mac, String Error, List<PrintBillCopyData> data)
    {
        super(API, Mac, Error);
        // Keeps the passed list itself rather than a copy, so a null argument leaves Data null.
        this.Data = data;
    }
}
