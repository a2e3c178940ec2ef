/*
 * Payload item holding one QRCode string passed to the constructor.
 */
package com.selvonor.posbillmobile.app.request;

public class QRPrintData {
    private String QRCode;

    public QRPrintData(String QRCode) {
        this.QRCode = QRCode;
    }

}
