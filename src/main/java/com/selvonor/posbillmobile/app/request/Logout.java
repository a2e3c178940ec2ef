/*
 * Request carrying the base API, Mac and Error values plus a list of LogoutData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class Logout extends BaseRequest {
    List<LogoutData> Data = new ArrayList<>();

    public Logout(String API, String Mac, String Error,  List<LogoutData> data)
    {
        super(API, Mac, Error);
        // Assigns the caller's list itself, so later changes to that list show here; null leaves
        // Data null.
        this.Data = data;
    }
}
