/*
 * Request pairing the base API, Mac and Error values with a list of SwitchKassenLade items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetSwitchKassenLade extends BaseRequest
{
    List<SwitchKassenLade> Data=new ArrayList<>();
    /**
     * The parameter Data shadows the field, so this.Data is what writes to the field; the caller's
     * list is kept by reference.
     */
    public SetSwitchKassenLade(String API, String Mac, String Error,List<SwitchKassenLade> Data) {
        super(API, Mac, Error);
        this.Data=Data;
    }
}
