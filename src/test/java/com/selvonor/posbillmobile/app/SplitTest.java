/*
 * Drives SplitActivity for table 1. Tapping a row in listviewVorgang moves that booking to the
 * split part in listviewTo, and tapping it there moves it back. The split part is then paid in
 * cash, through the invoice dialog or with the eBon choice, or the split is ended. Each test then
 * checks the bill screen and the bills and operations in server.state. The list helpers render
 * every adapter position through getView, so they see rows whether or not the list has been laid
 * out.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.ShowBillActivity;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import posserver.PosServer;
import posserver.State;

/** Split the bill: SplitActivity with SplitFragVorgang, paying the split part, ending the split. */
@RunWith(RobolectricTestRunner.class)
public class SplitTest {

    private final PosServer server = App.server();
    /**
     * Set by openSplit to the logged-in overview that the split screen was started from.
     */
    private OperationsActivity ops;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void movesBookingsBothWaysAndPaysTheSplitPart() {
        SplitActivity split = openSplit();
        // Prices follow booking order and use a decimal comma.
        assertEquals(List.of("3,20 €", "2,80 €"), prices(split, R.id.listviewVorgang));
        tap(split, R.id.listviewVorgang, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewTo).contains("Cola 0,3"));
        tap(split, R.id.listviewTo, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewVorgang).size() == 2);
        assertEquals(List.of(), rows(split, R.id.listviewTo));
        tap(split, R.id.listviewVorgang, "Wasser 0,5");
        App.await(() -> rows(split, R.id.listviewTo).contains("Wasser 0,5"));
        assertEquals(List.of("Cola 0,3"), rows(split, R.id.listviewVorgang));
        // Once the water is moved over, the split part's balance is its 2,80 €.
        assertTrue(shown(split.findViewById(R.id.tvToSaldo)).endsWith("2,80 €"));

        split.rlBAR.performClick();
        App.await(() -> shadowOf(split).peekNextStartedActivity() != null);
        ShowBillActivity bill = (ShowBillActivity) App.next(split);
        // Paying the split part bills only what it holds, one water at 2,80 €, while the cola
        // stays on table 1 and no second operation remains on the server.
        App.await(() -> shown(bill.findViewById(R.id.bill_number)).equals("1001"));
        assertEquals("2,80 €", shown(bill.findViewById(R.id.total_price)));
        State.Bill held = server.state.bills.get(0);
        assertEquals("Wasser 0,5", held.bookings.get(0).get("BText"));
        assertEquals(1, held.bookings.size());
        assertEquals(1, server.state.operation("1").bookings.size());
        assertEquals(1, server.state.operations.size());

        // From the bill screen the split screen opens again, now with only the cola on the table
        // side and an empty split part.
        bill.findViewById(R.id.btnCreateBill).performClick();
        SplitActivity again = (SplitActivity) App.next(bill);
        App.await(() -> rows(again, R.id.listviewVorgang).equals(List.of("Cola 0,3")));
        assertEquals(List.of(), rows(again, R.id.listviewTo));
    }

    @Test
    public void endingTheSplitReturnsItsBookingsToTheTable() {
        SplitActivity split = openSplit();
        tap(split, R.id.listviewVorgang, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewTo).contains("Cola 0,3"));
        // Ending the split returns to the overview with both bookings back on the table and no
        // bill written.
        split.rlBeenden.performClick();
        App.await(() -> shadowOf(split).peekNextStartedActivity() != null);
        assertEquals(OperationsActivity.class.getName(),
                shadowOf(split).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.state.operation("1").bookings.size());
        assertEquals(1, server.state.operations.size());
        assertTrue(server.state.bills.isEmpty());
    }

    // ---- rules the job rests on

    @Test
    public void splitPartCanOnlyBePaidWhenItHoldsBookings() {
        SplitActivity split = openSplit();
        split.rlBAR.performClick();
        // An empty split part is refused with the NoItemFound toast, and no activity is started.
        assertEquals(split.getString(R.string.NoItemFound), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(split).peekNextStartedActivity());
    }

    @Test
    public void aListEmptiedByMovesShowsNoRows() {
        SplitActivity split = openSplit();
        tap(split, R.id.listviewVorgang, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewTo).size() == 1);
        tap(split, R.id.listviewVorgang, "Wasser 0,5");
        App.await(() -> rows(split, R.id.listviewTo).size() == 2);
        assertEquals(List.of(), rows(split, R.id.listviewVorgang));
    }

    @Test
    public void paysTheSplitPartByInvoiceWithChosenPrinterAndGuestReceipt() {
        SplitActivity split = openSplit();
        tap(split, R.id.listviewVorgang, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewTo).size() == 1);
        split.rlRechnung.performClick();
        // The first payment type and the first printer are chosen and the switch is turned on; the
        // bill on the server must then carry "Bar", "Bondrucker Theke" and guestReceipt.
        android.widget.Spinner payment = App.dialogView(R.id.spinner1);
        payment.setSelection(0);
        ((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner2)).setSelection(0);
        ((android.widget.Switch) ShadowDialog.getLatestDialog().findViewById(R.id.mySwitch)).setChecked(true);
        // Lets queued work, such as the spinners' selection callbacks, run before the print button
        // is tapped.
        App.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.billPrinter).performClick();
        App.await(() -> shadowOf(split).peekNextStartedActivity() != null);
        ShowBillActivity bill = (ShowBillActivity) App.next(split);
        App.await(() -> shown(bill.findViewById(R.id.bill_number)).equals("1001"));
        State.Bill held = server.state.bills.get(0);
        assertEquals("Bar", held.paymentTypeId);
        assertEquals("Bondrucker Theke", held.printer);
        assertTrue(held.guestReceipt);
    }

    @Test
    public void splitPartWithEBonChoiceShowsTheBillsQrCode() {
        // With eBon as the default, paying in cash offers show_eBon; choosing it stores auswahl 1
        // on the bill and shows the QR code.
        server.state.config.eBonDefault = true;
        SplitActivity split = openSplit();
        tap(split, R.id.listviewVorgang, "Cola 0,3");
        App.await(() -> rows(split, R.id.listviewTo).size() == 1);
        split.rlBAR.performClick();
        App.dialogView(R.id.show_eBon).performClick();
        ShowBillActivity bill = (ShowBillActivity) App.next(split);
        App.await(() -> shown(bill.findViewById(R.id.bill_number)).equals("1001"));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.QRCode_image).getVisibility());
        assertEquals(1, server.state.bills.get(0).auswahl);
    }

    // ---- helpers

    /** Logs in, opens table 1, books a cola (3.20) and a water (2.80) and opens the split screen. */
    private SplitActivity openSplit() {
        ops = App.login(server);
        ops.mAdd.performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Waits until the server has the operation and the booking screen shows the cola tile,
        // because book looks the tile up and counts the bookings of operation "1".
        App.await(() -> server.state.operation("1") != null && article(ops, "Cola 0,3") != null);
        book(server, ops, "Cola 0,3");
        book(server, ops, "Wasser 0,5");
        ops.mRelSplitten.performClick();
        SplitActivity split = (SplitActivity) App.next(ops);
        App.await(() -> rows(split, R.id.listviewVorgang).size() == 2);
        return split;
    }


    /** Taps the row of the split list showing this booking text. */
    private static void tap(Activity split, int listId, String booking) {
        ListView list = split.findViewById(listId);
        // indexOf gives -1 if no row shows this text; the tapped position and the texts come from
        // the same adapter order.
        int pos = rows(split, listId).indexOf(booking);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The booking texts a split list shows. */
    private static List<String> rows(Activity split, int listId) {
        return column(split, listId, R.id.Text);
    }

    private static List<String> prices(Activity split, int listId) {
        return column(split, listId, R.id.Price);
    }

    private static List<String> column(Activity split, int listId, int id) {
        ListView list = split.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Returns an empty list until the list and its adapter exist, so the waits can poll before
        // the screen is up.
        if (list == null || list.getAdapter() == null) return out;
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            out.add(shown(list.getAdapter().getView(p, null, list).findViewById(id)));
        return out;
    }

    /** A text as the user reads it (currency amounts carry a no-break space). */
    private static String shown(View view) {
        // A shown "2,80 €" then compares equal to the plain-space literal in the assertions.
        return ((TextView) view).getText().toString().replace('\u00a0', ' ');
    }

}
