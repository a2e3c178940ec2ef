/*
 * Request pairing the base API, Mac and Error values with a list of SplitBookingData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SplitBooking extends BaseRequest {
    List<SplitBookingData> Data = new ArrayList<>();

    public SplitBooking(String API, String Mac, String Error, List<SplitBookingData> data)
    {
        super(API, Mac, Error);
        // The initial empty list gives way to the caller's list, shared by reference; null leaves
        // Data null.
        this.Data = data;
    }
}
