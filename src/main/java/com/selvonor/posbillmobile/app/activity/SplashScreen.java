/*
 * Shows a loading animation for 1.5 seconds and then routes the user onward. If no IP_ADDRESS is
 * stored, or no network is available, SettingsActivity opens; otherwise MainActivity opens, and
 * the splash finishes either way. On creation it resets the stored OprPID to "0" and stores "de"
 * as the language when none is set. A NetworkStateReceiver is re-registered on each onResume and
 * unregistered in onDestroy, and pending handler callbacks are dropped there.
 */
package com.selvonor.posbillmobile.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SplashScreen extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    String convertedStringToBase64;

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }

    /**
     * Created on the main thread as the activity is constructed, so its delayed runnables run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    private NetworkStateReceiver networkStateReceiver;
    String date;
    Calendar cal = Calendar.getInstance();
    AVLoadingIndicatorView avi;
    boolean Checked = false;
    private String Type, ClientId, Date;
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /*Payment Types list */
    static ArrayList<String> paymentMethodList = new ArrayList<>();
    /* list of Printers Types*/
    static ArrayList<String> printerTypesList = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending animation and navigation runnables, so no activity is started after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void onResume() {
        // Any receiver from an earlier resume is unregistered before a new one is created, so at
        // most one is registered at a time.
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_server);
        // OprPID is reset on every launch, so no earlier value carries into the next screen.
        SelvoNorApplication.getInstance().saveString("OprPID", "0");

        avi = findViewById(R.id.avi);
        date = sdf.format(cal.getTime());

        TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");
        GregorianCalendar gc = new GregorianCalendar();
        int offsetInMillis = gc.getTimeZone().getRawOffset();
        System.out.printf("GMT offset is %s hours", TimeUnit.HOURS.convert(offsetInMillis, TimeUnit.MILLISECONDS));


        Long.valueOf(System.currentTimeMillis() / 1000).toString();

        // A blank or whitespace-only stored language is replaced with "de", which the receivers on
        // both screens then read.
        if (SelvoNorApplication.getInstance().useString("SelectedLanguage").trim().length() == 0) {
            SelvoNorApplication.getInstance().saveString("SelectedLanguage", "de");
        }

        // Both runnables use the same 1500 ms delay; because they are posted in this order, the
        // animation starts before the routing runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                startAnim();
            }
        }, 1500);

        handler.postDelayed(new Runnable() {
            public void run() {

                // An empty stored server address means setup is incomplete, so the user is sent to
                // SettingsActivity whatever the network state.
                if (SelvoNorApplication.getInstance().useString("IP_ADDRESS").equalsIgnoreCase("")) {
                    Intent mainIntent = new Intent(SplashScreen.this, SettingsActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    // Without a network, the user is also sent to SettingsActivity rather than
                    // MainActivity.
                    if (NetworkUtils.isNetworkAvailable(SplashScreen.this)) {
                        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        Intent mainIntent = new Intent(SplashScreen.this, SettingsActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            }
        }, 1500);
    }

    void startAnim() {
        avi.show();
    }

    void stopAnim() {
        avi.hide();
    }

}
