/*
 * Request that wraps at most one GetWorkStationsData item in a list alongside the base API, Mac
 * and Error values.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class GetWorkStations extends BaseRequest {
    List<GetWorkStationsData> Data = new ArrayList<>();

    public GetWorkStations(String API, String Mac, String Error, GetWorkStationsData data)
    {
        super(API, Mac, Error);
        // A fresh list is built here, so this object does not share a list with the caller.
        this.Data = new ArrayList<GetWorkStationsData>();
        // A null argument gives an empty list rather than a list holding a null entry.
        if(data != null) {
            this.Data.add(data);
        }
    }
}
