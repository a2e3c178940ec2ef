/*
 * Covers both routes of App.start. JUnit builds a new test instance for each method and
 * Robolectric gives each test a fresh application, so the first test sees no saved server address
 * and lands on SettingsActivity with its connect button.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes to the settings without a saved server address, else to the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutServerAddressOpensSettings() {
        Activity settings = App.start();
        assertEquals(SettingsActivity.class, settings.getClass());
        assertNotNull(settings.findViewById(R.id.connectToServer));
    }

    @Test
    public void startWithServerAddressOpensLogin() {
        // The test expects that saving only the server address under IP_ADDRESS is enough to open
        // MainActivity; no port or client ID is saved.
        SelvoNorApplication.getInstance().saveString("IP_ADDRESS", "127.0.0.1");
        Activity login = App.start();
        assertEquals(MainActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.login_button));
    }
}
