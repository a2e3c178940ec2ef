/*
 * These tests open table 7 from the operations screen, then reach a customer screen through drawer
 * group 2: child 0 is the customer list, child 1 the new-address form and child 2 the card
 * scanner. Each test ends by checking server state, either the customerId stored on operation "7"
 * or the customer list itself. The tests rely on a single customer, K1001, being present at index
 * 0. A fresh server is started per test and stopped afterwards, so customers added by one test do
 * not reach another.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens table `name` from the operations screen and returns the operations screen. */
    private static OperationsActivity openTable(PosServer server, String name) {
        OperationsActivity ops = App.login(server);
        ops.mAdd.performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText(name);
        App.dialogView(R.id.ok_button).performClick();
        // Both conditions are awaited, because the booking fragment can be in place before its
        // layout, with bookingNumber, exists.
        App.await(() -> ops.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen
                && ops.findViewById(R.id.bookingNumber) != null);
        return ops;
    }

    /** Taps drawer entry child of group (Kunden = 2) and returns the screen it starts. */
    private static Activity drawer(OperationsActivity ops, int child) {
        ExpandableListView list = ops.expListView;
        // The group is expanded and the looper idled before computing the flat position, because a
        // child's flat index counts the rows shown above it.
        list.expandGroup(2);
        App.idle();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child)), 0);
        return App.next(ops);
    }

    @Test
    public void assignCustomerFromList() {
        OperationsActivity ops = openTable(server, "7");
        Activity customers = drawer(ops, 0);
        RecyclerView list = customers.findViewById(R.id.listviewCustomer);
        // The list fills from the server's answer, so the first row's holder has to exist before
        // it can be tapped.
        App.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.idle();
        customers.findViewById(R.id.btnConnect).performClick();
        App.await(customers::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("K1001", server.state.operation("7").customerId);
    }

    @Test
    public void searchAfterChoosingKeepsTheChosenCustomer() {
        State.Customer max = new State.Customer();
        max.id = "K1002";
        max.line1 = "Max Muster";
        // With K1002 added the list has two rows, so the await for position 1 below confirms that
        // both have loaded.
        server.state.customers.add(max);
        OperationsActivity ops = openTable(server, "7");
        Activity customers = drawer(ops, 0);
        RecyclerView list = customers.findViewById(R.id.listviewCustomer);
        App.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.idle();
        ((EditText) customers.findViewById(R.id.etSearchText)).setText("Max");
        // The missing holder at position 1 shows that the filter has rebuilt the visible rows, not
        // only changed the adapter count.
        App.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(1) == null);
        customers.findViewById(R.id.btnConnect).performClick();
        App.await(customers::isFinishing);
        assertEquals("K1001", server.state.operation("7").customerId);
    }

    @Test
    public void connectWithoutChosenCustomerIsRefused() {
        OperationsActivity ops = openTable(server, "7");
        Activity customers = drawer(ops, 0);
        customers.findViewById(R.id.btnConnect).performClick();
        App.idle();
        assertEquals("Please select customer!!!", ShadowToast.getTextOfLatestToast());
        // Without a selection the connect is refused, and the operation's customerId stays the
        // empty string.
        assertEquals("", server.state.operation("7").customerId);
    }

    @Test
    public void captureNewAddress() {
        OperationsActivity ops = openTable(server, "7");
        Activity address = drawer(ops, 1);
        ((EditText) address.findViewById(R.id.Prename)).setText("Max");
        ((EditText) address.findViewById(R.id.Name1)).setText("Muster");
        ((EditText) address.findViewById(R.id.City)).setText("Berlin");
        address.findViewById(R.id.tvSave).performClick();
        App.await(address::isFinishing);
        // Prename and Name1 are joined with a space into line1, and the new customer is stored at
        // index 1, behind K1001.
        assertEquals("Max Muster", server.state.customers.get(1).line1);
    }

    @Test
    public void newAddressNeedsNamesAndValidMail() {
        OperationsActivity ops = openTable(server, "7");
        Activity address = drawer(ops, 1);
        ((EditText) address.findViewById(R.id.Prename)).setText("Max");
        address.findViewById(R.id.tvSave).performClick();
        // With only Prename filled, saving gives the ALL_FIELDS warning; with the names complete,
        // a mail without an @ gives the email warning, and the server keeps its single customer.
        assertEquals(address.getString(R.string.ALL_FIELDS), ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.Name1)).setText("Muster");
        ((EditText) address.findViewById(R.id.Mail)).setText("max-at-example");
        address.findViewById(R.id.tvSave).performClick();
        assertEquals(address.getString(R.string.emailrequired), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.customers.size());
    }

    @Test
    public void scanCustomerCardAndAssign() {
        OperationsActivity ops = openTable(server, "7");
        Activity scanner = drawer(ops, 2);
        // The card code resolves to K1001, shown as Erika Mustermann; tapping the customer block
        // assigns that customer and closes the scanner.
        scan(scanner, "C-4711");
        App.await(() -> "Erika Mustermann".contentEquals(((TextView) scanner.findViewById(R.id.lineOne)).getText()));
        scanner.findViewById(R.id.llKunden).performClick();
        App.await(scanner::isFinishing);
        assertEquals("K1001", server.state.operation("7").customerId);
    }

    /** Types the code into the barcode reader and presses its Scan button. */
    private static void scan(Activity scanner, String code) {
        // This helper does not idle after pressing Scan, so callers await the result themselves.
        android.view.ViewGroup reader = (android.view.ViewGroup) ((androidx.fragment.app.FragmentActivity) scanner)
                .getSupportFragmentManager().findFragmentById(R.id.barcode_scanner).getView();
        ((EditText) reader.getChildAt(0)).setText(code);
        reader.getChildAt(1).performClick();
    }
}
