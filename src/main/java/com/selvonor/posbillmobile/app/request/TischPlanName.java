/*
 * Holder for one string field, which has the same name as its class.
 */
package com.selvonor.posbillmobile.app.request;

public class TischPlanName {
    String TischPlanName;
    public TischPlanName(String tischPlanName) {
        this.TischPlanName=tischPlanName;
    }
}
