/*
 * Request pairing the base values, passed as lowercase api, mac and error, with a list of
 * SetCourseCallData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class SetCourseCall extends BaseRequest {
    /**
     * Named data in lowercase, unlike the Data field of most sibling requests; the constructor
     * replaces this initial list.
     */
    List<SetCourseCallData> data=new ArrayList<>();

    public SetCourseCall(String api, String mac, String error, List<SetCourseCallData> data) {
        super(api, mac, error);
        this.data=data;
    }
}
