/*
 * Request pairing the base API, Mac and Error values with an ArrayList of QRPrintData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;

public class QRPrint extends BaseRequest {
    /**
     * Unlike most sibling requests, this field is a lowercase data with no initializer, so it
     * stays null when null is passed.
     */
    ArrayList<QRPrintData> data;
    public QRPrint(String API, String Mac, String Error, ArrayList<QRPrintData> data) {
        super(API, Mac, Error);
        this.data=data;
    }
}
