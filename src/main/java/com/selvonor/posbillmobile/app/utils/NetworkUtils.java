/*
 * Reports connectivity from the state of the active network.
 */
package com.selvonor.posbillmobile.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** True while a network is connected, as NetworkStateReceiver tests it. */
    public static boolean isNetworkAvailable(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager == null ? null : manager.getActiveNetworkInfo();
        // A connecting or suspended network counts as unavailable; only CONNECTED passes.
        return ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
    }
}
