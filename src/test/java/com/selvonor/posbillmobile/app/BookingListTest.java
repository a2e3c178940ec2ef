/*
 * Robolectric tests for the row actions of an operation's booking list: discount, price change,
 * write-off as loss, booking in house and showing additional text. openList logs in, opens table 1
 * through the number dialog, books a Cola (3.20) and a water (2.80) and opens the list. It keeps
 * the OperationsActivity in the ops field, so reopen can open the list again later. Each test taps
 * a row control, answers the dialog and waits until the row's shown price changes. It then checks
 * the matching server booking with booking(i), which reads under the server state's lock.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.CustomerAllBookingsActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;

/** The booking list of an operation (CustomerAllBookingsActivity) and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class BookingListTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, which is
     * stopped after it.
     */
    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void discountsOneBooking() {
        CustomerAllBookingsActivity list = openList();
        // Tapping the price opens the row's price actions, and llDiscount is one of them.
        row(list, 0).findViewById(R.id.price).performClick();
        row(list, 0).findViewById(R.id.llDiscount).performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("10");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // 10 % off 3,20 gives 2,88. The title then adds the untouched water: 2,88 + 2,80 = 5,68.
        App.await(() -> shown(list, 0, R.id.price).equals("2,88 €"));
        assertEquals(10, booking(0).discount);
        assertEquals(0, booking(1).discount);
        assertEquals("5,68 €", shown((TextView) list.findViewById(R.id.titlePrice)));
    }

    @Test
    public void changesABookingsPrice() {
        CustomerAllBookingsActivity list = openList();
        row(list, 1).findViewById(R.id.price).performClick();
        row(list, 1).findViewById(R.id.llPA).performClick();
        ((EditText) App.dialogView(R.id.etCount)).setText("4,50");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        App.await(() -> shown(list, 1, R.id.price).equals("4,50 €"));
        assertEquals(4.5, booking(1).ePrice, 0);
        assertEquals(3.2, booking(0).ePrice, 0);
    }

    @Test
    public void writesABookingOffAsLoss() {
        CustomerAllBookingsActivity list = openList();
        row(list, 0).findViewById(R.id.arrow).performClick();
        row(list, 0).findViewById(R.id.llSW).performClick();
        // A write-off shows the row at 0,00, and the saldo keeps only the water's 2.80.
        App.await(() -> shown(list, 0, R.id.price).equals("0,00 €"));
        assertTrue(booking(0).loss);
        assertEquals(2.8, server.state.operation("1").saldo(), 0);
    }

    @Test
    public void booksOneBookingInHouse() {
        CustomerAllBookingsActivity list = openList();
        row(list, 1).findViewById(R.id.arrow).performClick();
        row(list, 1).findViewById(R.id.llHB).performClick();
        ListView texts = App.dialogView(R.id.priceListView);
        // The in-house reasons come in a dialog list; the second entry is expected to read
        // "Werbung".
        assertEquals("Werbung", text(texts.getAdapter().getView(1, null, texts)).get(0));
        texts.performItemClick(null, 1, 1);
        // Picking that entry must set inHouse to 2 on the water only and show its row at 0,00.
        App.await(() -> booking(1).inHouse == 2 && shown(list, 1, R.id.price).equals("0,00 €"));
        assertEquals(0, booking(0).inHouse);
    }

    @Test
    public void showsABookingsAdditionalText() {
        CustomerAllBookingsActivity list = openList();
        synchronized (server.state) {
            // The text is written on the server directly, so the list is left and opened again to
            // pick it up.
            booking(1).addText = "ohne Eis";
        }
        list.findViewById(R.id.ivBack).performClick();
        list = reopen();
        View row = row(list, 1);
        // The info icon opens addInfoText inside the same row view.
        row.findViewById(R.id.infoIcon).performClick();
        TextView text = row.findViewById(R.id.addInfoText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("ohne Eis", text.getText().toString());
    }

    // ---- rules the jobs rest on

    @Test
    public void discountDialogKeepsIncompleteInputAndShowsTheServersRefusal() {
        CustomerAllBookingsActivity list = openList();
        row(list, 0).findViewById(R.id.price).performClick();
        row(list, 0).findViewById(R.id.llDiscount).performClick();
        EditText percent = App.dialogView(R.id.etOprNumber);
        // The trailing comma of "10," makes the input incomplete, and OK leaves the dialog open.
        percent.setText("10,");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 150 gets past the dialog, but the server refuses it with its own message, which appears
        // as a toast, and the discount stays 0.
        percent.setText("150");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        App.await(() -> "Rabatt muss zwischen 0 und 100 % liegen".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, booking(0).discount);
    }

    @Test
    public void infoIconWithoutAdditionalTextSaysSo() {
        CustomerAllBookingsActivity list = openList();
        // The Cola carries no additional text, so the icon only shows a toast.
        row(list, 0).findViewById(R.id.infoIcon).performClick();
        assertEquals("Keine Zusatzinformation", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private OperationsActivity ops;

    /** Logs in, opens table 1, books a cola (3.20) and a water (2.80) and opens the booking list. */
    private CustomerAllBookingsActivity openList() {
        ops = App.login(server);
        // mAdd asks for an operation number; "1" opens table 1.
        ops.mAdd.performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Waits until the server holds operation 1 and the Cola is shown, because booking before
        // that would fail to find the article.
        App.await(() -> server.state.operation("1") != null && article(ops, "Cola 0,3") != null);
        book(server, ops, "Cola 0,3");
        book(server, ops, "Wasser 0,5");
        return reopen();
    }

    private CustomerAllBookingsActivity reopen() {
        // Requires openList to have set ops. The list shows a row per booking, so two rows mark it
        // as loaded.
        ops.findViewById(R.id.lastOprLayout).performClick();
        CustomerAllBookingsActivity list = (CustomerAllBookingsActivity) App.next(ops);
        App.await(() -> ((ListView) list.findViewById(R.id.allOprRecyclerView)).getAdapter() != null
                && ((ListView) list.findViewById(R.id.allOprRecyclerView)).getAdapter().getCount() == 2);
        return list;
    }


    private State.Booking booking(int i) {
        // Reads under the server state's monitor, so the read waits for a server update in
        // progress to finish.
        synchronized (server.state) {
            return server.state.operation("1").bookings.get(i);
        }
    }

    /** The row the booking list shows at this position. */
    private static View row(Activity list, int pos) {
        ListView lv = list.findViewById(R.id.allOprRecyclerView);
        // getChildAt counts only the laid-out rows, so the position is shifted by the first
        // visible one. When that row is not laid out, a new view is built from the adapter.
        View child = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        return child != null ? child : lv.getAdapter().getView(pos, null, lv);
    }

    private static String shown(Activity list, int pos, int id) {
        ListView lv = list.findViewById(R.id.allOprRecyclerView);
        // Returns an empty string until the adapter exists and holds the row, so an App.await
        // condition built on it keeps polling instead of throwing.
        if (lv.getAdapter() == null || lv.getAdapter().getCount() <= pos) return "";
        return shown((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id));
    }

    /** A text as the user reads it (currency amounts carry a no-break space). */
    private static String shown(TextView view) {
        // Turning no-break spaces into plain spaces lets the amounts be compared with strings such
        // as "2,88 €".
        return view.getText().toString().replace('\u00a0', ' ');
    }

}
