/*
 * Each test logs in, opens table 7 and triggers one drawer action, then checks the toast or
 * title-bar balance on the operations screen and the matching fields of the server's operation.
 * Drawer group 1 holds discount, in-house, price list, take-away and table change as children 0 to
 * 4; group 3 holds tip, voucher and deposits as 0 to 2. The book helper adds an article by tapping
 * its tile, and balance normalises the title text so it can be compared with plain strings.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.openTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;

@RunWith(RobolectricTestRunner.class)
public class OperationActionsTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps drawer entry child of group, as the waiter does in the side menu. */
    private static void drawer(OperationsActivity ops, int group, int child) {
        ExpandableListView list = ops.expListView;
        list.expandGroup(group);
        App.idle();
        // The group is expanded and the looper idled first, because the flat index of a child
        // counts all rows shown above it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
        // Idling after the click makes sure any dialog or activity it opens exists before the
        // caller looks for it.
        App.idle();
    }

    /** Taps the article tile showing `text` in the open sub-group tab and waits for the booking count. */
    private static void book(OperationsActivity ops, String text) {
        App.await(() -> view(ops.findViewById(R.id.oprFrameLayout), text) != null);
        // The tile is searched again because the await only reports that one exists.
        View tile = view(ops.findViewById(R.id.oprFrameLayout), text);
        View parent = tile;
        // Climbs from the matched TextView to the row view that sits directly in a ListView; the
        // loop assumes such a ListView exists above the tile.
        while (!(parent.getParent() instanceof ListView)) {
            parent = (View) parent.getParent();
        }
        ListView list = (ListView) parent.getParent();
        int position = list.getPositionForView(parent);
        TextView count = ops.findViewById(R.id.bookingNumber);
        // The counter text is captured before the tap, so the await ends only when bookingNumber
        // changes after the booking.
        String before = count.getText().toString();
        list.performItemClick(parent, position, list.getItemIdAtPosition(position));
        App.await(() -> !before.contentEquals(count.getText()));
    }

    private static View view(View root, String text) {
        // This is a depth-first search that returns the first match. isShown requires the view and
        // all its ancestors to be visible, so tiles in hidden tabs are skipped.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The balance in the title bar, with a plain space before the euro sign. */
    private static String balance(OperationsActivity ops) {
        // Without the replacement, expected strings such as "2,88 €" would not match an amount
        // formatted with U+00A0.
        return ops.mTitlePrice.getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void discountWholeOperation() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        State.Operation op = server.state.operation("7");
        book(ops, "Cola 0,3");
        drawer(ops, 1, 0);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("10");
        App.dialogView(R.id.ok_button).performClick();
        App.await(() -> ops.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        // The discount is stored as the percentage typed, 10, and the title balance must fall to
        // 2,88 €.
        assertEquals(10.0, op.discount, 0.001);
        assertEquals("2,88 €", balance(ops));
    }

    @Test
    public void bookOperationInHouse() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        State.Operation op = server.state.operation("7");
        drawer(ops, 1, 1);
        ListView texts = App.dialogView(R.id.priceListView);
        // Tapping row 1 of the in-house text list is expected to store inHouseText 2 on the
        // server.
        texts.performItemClick(null, 1, 0);
        App.await(() -> ops.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, op.inHouseText);
    }

    @Test
    public void changePriceList() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        State.Operation op = server.state.operation("7");
        drawer(ops, 1, 2);
        ListView lists = App.dialogView(R.id.priceListView);
        lists.performItemClick(null, 0, 0);
        App.await(() -> ops.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("HH", op.priceListId);
        // Choosing row 0, price list "HH", also shows the info icon on the operations screen.
        assertEquals(View.VISIBLE, ops.mIvInfo.getVisibility());
    }

    @Test
    public void recycledRowsShowTheirOwnInHouseTextAndPriceList() {
        State.PriceList lunch = new State.PriceList();
        lunch.id = "LL";
        lunch.name = "Mittag";
        // The extra price list "Mittag" gives the price-list dialog a row 1, and both dialogs are
        // checked at row 1 after recycling, so a reused row must show its own text.
        server.state.priceLists.add(lunch);
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 1, 1);
        assertEquals("Werbung", Screens.recycledRow(App.dialogView(R.id.priceListView), 1).get(0));
        drawer(ops, 1, 2);
        assertEquals("Mittag", Screens.recycledRow(App.dialogView(R.id.priceListView), 1).get(0));
    }

    @Test
    public void takeAway() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        State.Operation op = server.state.operation("7");
        drawer(ops, 1, 3);
        // Take-away is confirmed twice: by the home icon appearing and by the flag on the server.
        App.await(() -> ops.mIvHome.getVisibility() == View.VISIBLE);
        assertEquals(true, op.takeAway);
    }

    @Test
    public void changeTable() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        State.Operation from = server.state.operation("7");
        book(ops, "Cola 0,3");
        drawer(ops, 1, 4);
        android.app.Activity change = App.next(ops);
        androidx.recyclerview.widget.RecyclerView list = change.findViewById(R.id.listview);
        App.await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // Add asks for a new target table; entering 8 moves the bookings, so table 7's pid
        // disappears and table 8 holds the one Cola booking.
        change.findViewById(R.id.add).performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("8");
        App.dialogView(R.id.ok_button).performClick();
        App.await(change::isFinishing);
        assertEquals(null, server.state.operations.get(from.pid));
        assertEquals(1, server.state.operation("8").bookings.size());
    }

    @Test
    public void bookTip() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 3, 0);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("2,5");
        App.dialogView(R.id.ok_button).performClick();
        App.await(() -> "2,50 €".equals(balance(ops)));
        assertEquals("Trinkgeld", ((TextView) ops.findViewById(R.id.tvBtext)).getText().toString());
        assertEquals(2.5, server.state.operation("7").saldo(), 0.001);
    }

    @Test
    public void redeemVoucher() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 3, 1);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("5001");
        App.dialogView(R.id.ok_button).performClick();
        // Redeeming voucher 5001 books a line with a negative amount and marks the voucher
        // redeemed on the server.
        App.await(() -> "Gutschein 5001".equals(((TextView) ops.findViewById(R.id.tvBtext)).getText().toString()));
        assertEquals("-10,00 €", balance(ops));
        assertEquals(true, server.state.vouchers.get(0).redeemed);
    }

    @Test
    public void bookDeposits() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 3, 2);
        android.app.Activity deposits = App.next(ops);
        ListView list = deposits.findViewById(R.id.listviewBookVocher);
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("4");
        App.dialogView(R.id.ok_button).performClick();
        // The tick does not close the screen at once; it finishes only after the server's answer,
        // and the table's first booking is then the deposit with quantity 4.
        deposits.findViewById(R.id.tick).performClick();
        assertFalse(deposits.isFinishing());
        App.await(deposits::isFinishing);
        State.Booking deposit = server.state.operation("7").bookings.get(0);
        assertEquals("Pfand Flasche", deposit.text);
        assertEquals(4.0, deposit.qty, 0.001);
    }

    @Test
    public void discountInputEndingInCommaIsNotSent() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 1, 0);
        EditText amount = App.dialogView(R.id.etOprNumber);
        // "12," is refused and leaves the dialog open; "12,5" is then accepted and stored as 12.5.
        amount.setText("12,");
        App.dialogView(R.id.ok_button).performClick();
        App.idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        amount.setText("12,5");
        App.dialogView(R.id.ok_button).performClick();
        App.await(() -> ops.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12.5, server.state.operation("7").discount, 0.001);
    }

    @Test
    public void redeemedVoucherIsRefusedWithServerText() {
        // With the voucher already redeemed, the server refuses with its own text, the balance
        // stays at 0,00 € and nothing is booked.
        server.state.vouchers.get(0).redeemed = true;
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 3, 1);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("5001");
        App.dialogView(R.id.ok_button).performClick();
        App.await(() -> "Gutschein 5001 ist bereits eingelöst".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0,00 €", balance(ops));
        assertTrue(server.state.operation("7").bookings.isEmpty());
    }

    @Test
    public void changeTableNeedsBookingsAndTarget() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 1, 4);
        // With no bookings, the change-table entry only shows NoData and starts no screen.
        assertEquals(ops.getString(R.string.NoData), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ops).peekNextStartedActivity());
        book(ops, "Cola 0,3");
        drawer(ops, 1, 4);
        android.app.Activity change = App.next(ops);
        // Resetting the toasts drops the first NoData, so the next assertion can pass only on a
        // new toast, raised by btnAushwal when no target is chosen.
        ShadowToast.reset();
        change.findViewById(R.id.btnAushwal).performClick();
        assertEquals(ops.getString(R.string.NoData), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void depositQuantityIsRequired() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        drawer(ops, 3, 2);
        android.app.Activity deposits = App.next(ops);
        ListView list = deposits.findViewById(R.id.listviewBookVocher);
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Pressing OK with the quantity field left empty is answered with a warning toast.
        App.dialogView(R.id.ok_button).performClick();
        assertEquals("Enter quanity", ShadowToast.getTextOfLatestToast());
    }
}
