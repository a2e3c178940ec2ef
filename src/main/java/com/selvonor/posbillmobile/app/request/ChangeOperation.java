/*
 * Request that sends ChangeOperationData entries; the constructor keeps the given list itself, not
 * a copy.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class ChangeOperation extends BaseRequest {

    private List<ChangeOperationData> Data = new ArrayList<>();

    public ChangeOperation(String clientID, String date, String type, List<ChangeOperationData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }
}
