/*
 * Each test drives the connect screens against its own PosServer and checks two things: what the
 * app does (a started activity, a toast or a label) and which clients the server has registered.
 * JUnit creates a new instance for every test, so the field below starts one server per test and
 * stopStop ends it, and no test sees another's clients. A device connects either by typing the
 * client id, address and port, or by feeding a code string to the scanner screen's reader
 * fragment.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/** Connect from the settings, connect by scanning the server's QR code. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void connectFromSettingsRegistersDeviceAndOpensLogin() {
        Activity login = App.connect(server);
        assertEquals(MainActivity.class, login.getClass());
        assertTrue(server.state.clients.contains("Tablet-1"));
    }

    @Test
    public void connectLeavesTheScreenFreeUntilTheServerAnswers() {
        Activity settings = App.connecting(server);
        // Right after the connect press nothing has been started yet, so the settings screen stays
        // usable while the request runs; the await then requires that an activity starts once the
        // answer arrives.
        assertNull(shadowOf(settings).peekNextStartedActivity());
        App.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
    }

    @Test
    public void emptyOrSpacedAddressSendsNothing() {
        Activity settings = App.start();
        ((EditText) settings.findViewById(R.id.etClientId)).setText("Tablet-1");
        ((EditText) settings.findViewById(R.id.etIpAddress)).setText("");
        settings.findViewById(R.id.connectToServer).performClick();
        // An empty address is refused before any request: the heading stays visible, and the last
        // checks show that no client was registered.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.heading_textview).getVisibility());

        ((EditText) settings.findViewById(R.id.etIpAddress)).setText(" 127.0. 0.1 ");
        ((EditText) settings.findViewById(R.id.etPortNumber)).setText(String.valueOf(server.port()));
        settings.findViewById(R.id.connectToServer).performClick();
        // Spaces inside or around the address are refused with the space warning rather than
        // trimmed away.
        assertEquals(settings.getString(R.string.space), ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(server.state.clients.isEmpty());
    }

    @Test
    public void scanningServerCodeConnects() {
        // On the scanner path the device id comes from ANDROID_ID, which is why the server is
        // later expected to list "a1b2c3" as a client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        Activity settings = App.start();
        settings.findViewById(R.id.btnQr).performClick();
        ScannerActivity scanner = (ScannerActivity) App.next(settings);

        // Without the pipe, the address and port run together (port 8080 gives "127.0.0.18080"),
        // and the scanner rejects this on its own label.
        scan(scanner, "127.0.0.1" + server.port());
        assertEquals("Wrong Credentials..", ((TextView) scanner.findViewById(R.id.scanText)).getText().toString());

        // With the separator the code parses as address|port, the device registers, and the
        // scanner hands control back to SettingsActivity.
        scan(scanner, "127.0.0.1|" + server.port());
        assertTrue(server.state.clients.contains("a1b2c3"));
        assertEquals(SettingsActivity.class, App.next(scanner).getClass());
    }

    @Test
    public void scannerNeedsLogoutFirst() {
        // The extra loginAlready="yes" puts the settings screen in the logged-in state, where the
        // QR button may only warn.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("loginAlready", "yes")).setup().get();
        App.idle();
        settings.findViewById(R.id.btnQr).performClick();
        assertEquals("Please logout first...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** Types the code into the BarcodeReader stand-in's field and presses its Scan button. */
    private static void scan(FragmentActivity scanner, String code) {
        // This relies on the order of the row's children: child 0 is the code field and child 1
        // the Scan button.
        ViewGroup row = (ViewGroup) scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_scanner).getView();
        ((EditText) row.getChildAt(0)).setText(code);
        row.getChildAt(1).performClick();
        App.idle();
    }
}
