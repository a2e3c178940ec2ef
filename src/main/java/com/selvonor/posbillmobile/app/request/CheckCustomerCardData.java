/*
 * Holds a single final Scan string passed to the constructor.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckCustomerCardData {

    private final String Scan;

    public CheckCustomerCardData(String scan) {
        this.Scan = scan;
    }
}
