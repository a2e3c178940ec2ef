/*
 * Exercises billing from the operations overview through the whole client, against a local POS
 * server. Each test seeds the server state, logs in through App and taps rows, dialogs or drawer
 * entries. It then checks either the CREATEBILL request handed to the bill screen or what the
 * server recorded. The helpers run in a fixed order: login first, then row waits for the seeded
 * table to be listed before any tap, then billStarted consumes the started intent and keeps it in
 * started for extra checks. Seeding holds the lock on server.state because the server answers on
 * its own threads.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.selvonor.posbillmobile.app.activity.GetBillsCopyActivity;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.ShowBillActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;

/** Billing, bill copies and logout from the operations overview. */
@RunWith(RobolectricTestRunner.class)
public class BillFromOverviewTest {

    /**
     * Each test instance gets its own server on a free port, and stopServer shuts it down after
     * every test.
     */
    private final PosServer server = App.server();
    /** The bill screen's start, as the app made it. */
    private static Intent started;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void quickBillWithInstantPaymentGoesToBill() throws Exception {
        // The seeded booking costs 3.20, so a quantity of 2 makes the expected invoice 2 × 3.20 =
        // 6.40, which is checked below as a float.
        State.Operation table = tableWithCola("4");
        table.bookings.get(0).qty = 2;
        OperationsActivity operations = quickBillByCard();

        JSONObject bill = billStarted(operations);
        // The quick bill must lock the table to this client's id, the one the connect helper typed
        // in.
        assertEquals("Tablet-1", table.lockedBy);
        assertEquals(table.pid, bill.getInt("PID"));
        assertEquals("EC-Karte", bill.getString("PaymentTypeID"));
        // These extras come from the intent that billStarted kept, because reading the next
        // started activity removes it from the queue.
        assertEquals(2, started.getIntExtra("PaymentType", 0));
        assertEquals(6.4f, started.getFloatExtra("InvoiceAmount", 0), 0.001);
    }

    @Test
    public void zeroPricedBookingIsPricedBeforeTheQuickBill() {
        State.Operation table = tableWithCola("4");
        // With a price of zero the app asks for a price before billing; the dialog takes a decimal
        // comma, so "8,50" must reach the server as 8.5.
        table.bookings.get(0).ePrice = 0;
        quickBillByCard();
        ((EditText) App.dialogView(R.id.etCount)).setText("8,50");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        App.await(() -> table.bookings.get(0).ePrice == 8.5);
    }

    @Test
    public void serviceChargeTakesADecimalComma() throws Exception {
        // With service charge on, the quick bill first asks for the charge; "1,50" must arrive in
        // the bill data as 1.5, marked as accepted.
        server.state.config.serviceCharge = true;
        tableWithCola("4");
        OperationsActivity operations = quickBillByCard();
        ((EditText) App.dialogView(R.id.etcalculatedQuantity)).setText("1,50");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        JSONObject bill = billStarted(operations);
        assertEquals(1.5, bill.getDouble("Servicecharge"), 0);
        assertTrue(bill.getBoolean("ServicechargeAccept"));
    }

    /**
     * Native graphics gives real text layout, so the print button's line count is actually
     * measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invoiceWithChosenPaymentPrinterAndGuestReceipt() throws Exception {
        State.Operation table = tableWithCola("4");
        OperationsActivity operations = App.login(server);
        View row = row(operations);
        // The money sign opens the row's billing choices, and llRD leads to the dialog with the
        // payment spinner, the guest receipt switch and the printer button.
        row.findViewById(R.id.money_sign).performClick();
        row.findViewById(R.id.llRD).performClick();

        Spinner payment = App.dialogView(R.id.spinner1);
        // Index 1 of the payment spinner is expected to be sent as EC-Karte, and the checked
        // switch as ReceiptForGuestExpenses true.
        payment.setSelection(1);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.mySwitch)).setChecked(true);
        // Idling lets the switch change and the layout run before the printer button's line count
        // is read.
        App.idle();
        Button print = ShadowDialog.getLatestDialog().findViewById(R.id.billPrinter);
        assertEquals("print button reads whole", 1, print.getLineCount());
        print.performClick();

        JSONObject bill = billStarted(operations);
        assertEquals(table.pid, bill.getInt("PID"));
        assertEquals("EC-Karte", bill.getString("PaymentTypeID"));
        assertEquals("Bondrucker Theke", bill.getString("PrinterId"));
        assertTrue(bill.getBoolean("ReceiptForGuestExpenses"));
    }

    @Test
    public void billCopyIsPrinted() {
        // One past bill on the server, so the copies list must show exactly one row.
        pastBill(1001, "2");
        OperationsActivity operations = App.login(server);
        // Group 0, child 3 of the drawer opens the bill copies screen, as the class check right
        // after confirms.
        drawerChild(operations, 0, 3);
        Activity copies = App.next(operations);
        assertEquals(GetBillsCopyActivity.class, copies.getClass());
        ListView bills = copies.findViewById(R.id.listViewBill);
        App.await(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == 1);
        bills.performItemClick(null, 0, 0);
        // Confirming the selected bill sends the copy; the screen finishes once the server has
        // replied, and its printed list then starts with the copy header of bill 1001.
        copies.findViewById(R.id.tick).performClick();
        App.await(() -> copies.isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.printed.get(0).startsWith("Rechnungskopie 1001"));
    }

    @Test
    public void lastBillIsReprintedAndMissingBillIsReported() {
        // With no past bills, the reprint entry (group 0, child 4) only shows a toast; after two
        // bills are added, the same entry reprints the later one, 1002.
        OperationsActivity operations = App.login(server);
        drawerChild(operations, 0, 4);
        App.await(() -> "Keine Rechnung vorhanden".equals(ShadowToast.getTextOfLatestToast()));

        pastBill(1001, "2");
        pastBill(1002, "3");
        drawerChild(operations, 0, 4);
        App.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state.printed.get(0).startsWith("Rechnung 1002 (Nachdruck)"));
    }

    @Test
    public void logoutEndsSessionAndShowsLogin() {
        OperationsActivity operations = App.login(server);
        // Expanding drawer group 7 logs out; the test expects the login screen to start and no
        // sessions to be left on the server.
        operations.expListView.expandGroup(7);
        App.await(() -> shadowOf(operations).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, App.next(operations).getClass());
        assertTrue(server.state.sessions.isEmpty());
    }

    @Test
    public void logoutFromBookingScreenFreesLanguageChange() {
        OperationsActivity operations = (OperationsActivity) Screens.openTable(server).getActivity();
        // Here the logout group is found by its header text rather than a fixed index; afterwards
        // the language switch in the login screen's settings must be reachable.
        operations.expListView.expandGroup(OperationsActivity.listDataHeader.indexOf(operations.getString(R.string.Abmelden)));
        App.await(() -> shadowOf(operations).peekNextStartedActivity() != null);
        Activity login = App.next(operations);
        login.findViewById(R.id.settings).performClick();
        App.next(login).findViewById(R.id.tvChangeLanguage).performClick();
        assertTrue(App.dialogView(R.id.switchToEnglish).isShown());
    }

    /** Logs in and taps the quick bill with the second instant payment (EC-Karte) on the only row. */
    private OperationsActivity quickBillByCard() {
        // The money sign opens the row's instant payments, and llSZ2 is the second of them; the
        // method returns before any bill screen starts, so callers still have to wait.
        OperationsActivity operations = App.login(server);
        View row = row(operations);
        row.findViewById(R.id.money_sign).performClick();
        row.findViewById(R.id.llSZ2).performClick();
        return operations;
    }

    /** Waits for the bill screen to be started and returns the CREATEBILL data it is given. */
    private static JSONObject billStarted(OperationsActivity operations) throws Exception {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent off the
        // queue, which is why it is stored in started.
        App.await(() -> shadowOf(operations).peekNextStartedActivity() != null);
        Intent intent = shadowOf(operations).getNextStartedActivity();
        started = intent;
        assertEquals(ShowBillActivity.class.getName(), intent.getComponent().getClassName());
        // The request arrives Base64-encoded in the encodedString extra; decoded, it is a JSON
        // object whose Data array holds the bill as its first element.
        JSONObject request = new JSONObject(new String(Base64.decode(intent.getStringExtra("encodedString"), Base64.DEFAULT)));
        assertEquals("CREATEBILL", request.getString("Type"));
        return request.getJSONArray("Data").getJSONObject(0);
    }

    private static void drawerChild(OperationsActivity operations, int group, int child) {
        // Idling after the expansion lets the list show the children before their flat position is
        // computed; the second idle runs what the click posts.
        ExpandableListView menu = operations.expListView;
        menu.expandGroup(group);
        App.idle();
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        App.idle();
    }

    private static View row(OperationsActivity operations) {
        ListView list = operations.findViewById(R.id.listView);
        // Waits until the single seeded table is listed, then builds row 0's view from the adapter
        // without a recycled view.
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    /** An open table with one Cola booked, as another till left it. */
    private State.Operation tableWithCola(String name) {
        // Holds the lock because the server reads this state from its own threads; nextPid++ gives
        // each seeded table a new pid.
        synchronized (server.state) {
            State.Operation o = new State.Operation();
            o.pid = server.state.nextPid++;
            o.tName = name;
            o.owner = "Anna";
            State.Booking b = new State.Booking();
            b.bid = 1;
            b.bType = 1;
            b.itemNr = "1001";
            b.text = "Cola 0,3";
            b.qty = 1;
            // One booking of quantity 1 at 3.20, so an untouched table bills 3.20.
            b.ePrice = 3.2;
            b.discountable = true;
            o.bookings.add(b);
            server.state.operations.put(o.pid, o);
            return o;
        }
    }

    private void pastBill(int nr, String table) {
        // Past bills are added under the same lock as tables, each with a balance of 3.20.
        synchronized (server.state) {
            State.Bill bill = new State.Bill();
            bill.billNr = nr;
            bill.tName = table;
            bill.customer = "";
            bill.date = "2026-12-17";
            bill.saldo = 3.2;
            server.state.bills.add(bill);
        }
    }
}
