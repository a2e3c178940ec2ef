package com.google.android.gms.vision.barcode;

/** Stand-in for the vision library's barcode result (not served): the decoded text. */
public class Barcode {

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
