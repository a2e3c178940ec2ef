package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;

import java.util.ArrayList;

/** The payment-type spinner of the invoice dialog: one row per string, as SpinnerAdapter. */
public class SpinnerAdapterPaymentType extends SpinnerAdapter {

    public SpinnerAdapterPaymentType(Context context, ArrayList<String> title) {
        super(context, title);
    }
}
