/*
 * Each test sets an option on the settings screen, then checks its effect where the app reads it.
 * The language is checked on the rebuilt app; warning colours and the number pad on the operations
 * overview; additional text on the bill; and the refresh interval by polling the overview. The
 * table helper puts open tables owned by "Anna" straight into server.state, so the overview has
 * rows without the waiter creating them. Each test gets its own server, stopped in @After.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.SplashScreen;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import posserver.PosServer;
import posserver.State;

/** Language, general switches, refresh interval: each where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void languageChangeRebuildsAppInChosenLanguage() {
        Activity settings = App.start();
        settings.findViewById(R.id.tvChangeLanguage).performClick();
        ((Switch) App.dialogView(R.id.switchToEnglish)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.applyChanges).performClick();

        // Applying the language restarts the app at SplashScreen; 1500 ms of main-looper time lets
        // the splash move on, and the English toast on the next screen shows that the switch took
        // effect.
        Activity splash = App.next(settings);
        assertEquals(SplashScreen.class, splash.getClass());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        App.next(splash).findViewById(R.id.btnSettings).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageDialogCloseKeepsLanguageAndOpenBookingBlocksIt() {
        Activity settings = App.start();
        settings.findViewById(R.id.tvChangeLanguage).performClick();
        ((Switch) App.dialogView(R.id.switchToDutch)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        // Closing the dialog without applying must leave the stored SelectedLanguage at "de".
        assertEquals("de", SelvoNorApplication.getInstance().useString("SelectedLanguage"));

        // A stored OprPID marks a booking as open; while it is set, the language dialog is refused
        // with BookingInProgress and no dialog is showing.
        SelvoNorApplication.getInstance().saveString("OprPID", "5");
        settings.findViewById(R.id.tvChangeLanguage).performClick();
        assertEquals(settings.getString(R.string.BookingInProgress), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void warningColoursAndNumberPadTakeEffectInOverview() {
        // One foreign table gives the overview exactly one row on which to check the colour bar.
        table(server, "4");
        Activity settings = App.start();
        ((Switch) settings.findViewById(R.id.switchShowWarningColors)).setChecked(true);
        ((Switch) settings.findViewById(R.id.switchNumberPadOperations)).setChecked(true);

        OperationsActivity operations = App.login(server);
        ListView list = operations.findViewById(R.id.listView);
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // With warning colours on, that row's colorLiner gets a ColorDrawable background.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.colorLiner).getBackground()
                instanceof ColorDrawable);

        operations.mAdd.performClick();
        EditText name = App.dialogView(R.id.etOprNumber);
        // With the number-pad switch on, the new-table name field takes numeric input.
        assertEquals(InputType.TYPE_CLASS_NUMBER, name.getInputType());
    }

    @Test
    public void additionalTextSwitchShowsTextsOnTheBill() {
        State.Operation table = table(server, "4");
        // This booking, with extra text "ohne Eis", is added directly to the table's bookings
        // before login, so it is already on the bill the app loads.
        State.Booking cola = new State.Booking();
        cola.bid = 1;
        cola.bType = 1;
        cola.itemNr = "1001";
        cola.text = "Cola 0,3";
        cola.addText = "ohne Eis";
        cola.qty = 1;
        cola.ePrice = 3.2;
        table.bookings.add(cola);
        Activity settings = App.start();
        ((Switch) settings.findViewById(R.id.switchShowAdditionalText)).setChecked(true);

        OperationsActivity operations = App.login(server);
        ListView list = operations.findViewById(R.id.listView);
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Tapping the money sign and then llSZ1 on the row opens the bill screen, which is awaited
        // as the next started activity.
        row.findViewById(R.id.money_sign).performClick();
        row.findViewById(R.id.llSZ1).performClick();
        App.await(() -> shadowOf(operations).peekNextStartedActivity() != null);
        Activity bill = App.next(operations);
        ListView lines = bill.findViewById(R.id.llListView);
        App.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals(View.VISIBLE, line.findViewById(R.id.addInfoText).getVisibility());
        assertEquals("ohne Eis", ((TextView) line.findViewById(R.id.addInfoText)).getText().toString());
    }

    @Test
    public void refreshIntervalDrivesOverviewPolling() {
        Activity settings = App.start();
        ((Switch) settings.findViewById(R.id.switchSetInterval)).setChecked(true);
        EditText seconds = App.dialogView(R.id.etOprNumber);
        assertEquals(InputType.TYPE_CLASS_NUMBER, seconds.getInputType());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Pressing OK with an empty field must not dismiss the dialog; only after five seconds are
        // entered does OK take effect.
        assertTrue("empty interval closes the dialog", ShadowDialog.getLatestDialog().isShowing());
        seconds.setText("5");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        OperationsActivity operations = App.login(server);
        ListView list = operations.findViewById(R.id.listView);
        App.await(() -> list.getAdapter() != null);
        // The table is added only after the overview has its adapter, so it can appear only
        // through a later poll; idling five seconds lets that poll run.
        table(server, "7");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        App.await(() -> list.getAdapter().getCount() == 1);
    }

    /** An open table that another till opened on the server. */
    private static State.Operation table(PosServer server, String name) {
        // The lock keeps the read-and-increment of nextPid and the map insert together for any
        // other code that synchronizes on the same state. The post-increment gives this table the
        // current value (nextPid 3 becomes pid 3 and the counter moves to 4).
        synchronized (server.state) {
            State.Operation o = new State.Operation();
            o.pid = server.state.nextPid++;
            o.tName = name;
            o.owner = "Anna";
            server.state.operations.put(o.pid, o);
            return o;
        }
    }
}
