/*
 * Shows the settings screen and, while it is in the foreground, listens for connectivity changes
 * so that a lost network brings up the receiver's dialog. A new receiver is created and registered
 * in each onResume and removed and unregistered in onPause, so every registration is paired with
 * exactly one unregister.
 */
package com.selvonor.posbillmobile.app.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.settings.FragSettings;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

/**
 * Hosts the settings (FragSettings with its connection and general tabs). check holds the
 * "loginAlready" extra of a logged-in caller, "" otherwise.
 */
public class SettingsActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    public String check = "";
    public int tabPosition;
    public NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String loginAlready = getIntent().getStringExtra("loginAlready");
        check = loginAlready == null ? "" : loginAlready;
        if (savedInstanceState == null) {
            // This runs only on a first creation, because after a recreate the fragment manager
            // restores FragSettings itself, and replacing it again would throw away its restored
            // state.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragSettings()).commit();
        }
    }

    @Override
    protected void onResume() {
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each resume hands the receiver the language saved under SelectedLanguage.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        networkStateReceiver.removeListener(this);
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        // Only a lost network shows the dialog; networkAvailable does nothing.
        networkStateReceiver.showDialog(this);
    }
}
