package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;

import java.util.ArrayList;

/** The printer spinner of the invoice dialog: one row per string, as SpinnerAdapter. */
public class SpinnerAdapterPrinterType extends SpinnerAdapter {

    public SpinnerAdapterPrinterType(Context context, ArrayList<String> title) {
        super(context, title);
    }
}
