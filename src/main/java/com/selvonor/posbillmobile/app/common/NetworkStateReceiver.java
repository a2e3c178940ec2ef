/*
 * Turns connectivity broadcasts into a three-state flag and pushes it to registered listeners. The
 * flag is unknown until the first usable broadcast, then connected or disconnected. A listener
 * added later is told the current state at once if one is known, and otherwise waits for the next
 * broadcast. The class also builds a no-internet alert that reopens while the network stays down,
 * and can switch the app's locale. Strings and network checks use the context given to the
 * constructor, while each alert is built on the context passed to that call.
 */
package com.selvonor.posbillmobile.app.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver {

    protected Set<NetworkStateReceiverListener> listeners;
    /**
     * null means no broadcast has set a state yet; notifyState stays silent until it has.
     */
    protected Boolean connected;
    private Context mContext;
    public NetworkStateReceiver(Context mContext){
        this.mContext = mContext;
        listeners = new HashSet<>();
        connected = null;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and leave the last state in place.
        if(intent == null || intent.getExtras() == null)
            return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();

        // Becomes true when the active network reports CONNECTED, and false only when the
        // broadcast carries EXTRA_NO_CONNECTIVITY set to true; any other broadcast keeps the
        // previous value.
        if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
        }
        // Every listener is notified on each accepted broadcast, even when the state did not
        // change.
        notifyStateToAll();
    }
    private void notifyStateToAll() {
        for(NetworkStateReceiverListener listener : listeners)
            notifyState(listener);
    }
    private void notifyState(NetworkStateReceiverListener listener) {

        if(connected == null || listener == null)
            return;
        // Unboxing the Boolean here relies on the null check just above.
        if(connected == true) {
            listener.networkAvailable();
        }
        else {
            listener.networkUnavailable();
        }
    }
    public void addListener(NetworkStateReceiverListener l) {
        // The set keeps one entry per listener, but adding the same listener again still gives it
        // an immediate notification.
        listeners.add(l);
        notifyState(l);
    }
    public void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }
    public interface NetworkStateReceiverListener {
        public void networkAvailable();
        public void networkUnavailable();
    }

    public void showDialog(final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(mContext.getResources().getString(R.string.Internet_Error));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(mContext.getResources().getString(R.string.descNoNet));
        alertDialog.setButton(mContext.getResources().getText(R.string.Connect), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Connect rechecks the network using the constructor context; if it is still down,
                // another alert is opened through show1.
                if (NetworkUtils.isNetworkAvailable(NetworkStateReceiver.this.mContext)) {
                    alertDialog.dismiss();
                } else {
                    show1(context);
                }
            }
        });
        alertDialog.show();
    }

    public void show1(final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(mContext.getResources().getString(R.string.Internet_Error));
        alertDialog.setCancelable(false);
        // Setting Dialog Message
        alertDialog.setMessage(mContext.getResources().getString(R.string.descNoNet));
        alertDialog.setButton(mContext.getResources().getText(R.string.Connect), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isNetworkAvailable(NetworkStateReceiver.this.mContext)) {
                    alertDialog.dismiss();
                } else {
                    // show2 only calls back into show1, so each failed check opens a fresh alert
                    // and the loop continues until a network is found.
                    show2(context);
                }
            }
        });
        alertDialog.show();
    }

    public void show2(final Context context) {
        show1(context);
    }

    public void changeLang(String lang) {
        Log.e("Lang", lang);
        // Changes the locale on the constructor context's resources and also the process-wide
        // default locale used by later Locale lookups.
        Locale myLocale = new Locale(lang);
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        Locale.setDefault(myLocale);
        // Layout direction follows the new locale, so a right-to-left language such as "ar" flips
        // the layout direction.
        conf.setLayoutDirection(conf.locale);
        res.updateConfiguration(conf, dm);
    }
}
