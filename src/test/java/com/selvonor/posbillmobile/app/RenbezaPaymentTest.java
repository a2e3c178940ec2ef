/*
 * Seeds table 1 with one booking priced 4.20, logs in, opens the table and bills it from the
 * drawer, then checks what reached the bound TerminalService and the server. A payment that goes
 * through leaves a bill whose transactionId keys the terminal's record of the request. With
 * terminal.decline set, the bill screen finishes and the server holds no bill.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.ShowBillActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import posserver.State;
import renbeza.host.TerminalService;

/** A bill paid by card through the Renbeza client, with the payment-terminal stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class RenbezaPaymentTest {

    private final PosServer server = App.server();
    private TerminalService terminal;

    @Before
    public void bindTerminal() {
        // Bound before each test, so it is already in place when the bill screen asks for the card
        // payment.
        terminal = App.bindTerminal();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cardPaymentCreatesBillWithRenbezaRequestId() {
        payByCardFromBookingScreen();
        App.await(() -> !server.state.bills.isEmpty());
        // The first bill on the server; its transactionId is the key under which the terminal kept
        // the request it received.
        State.Bill bill = server.state.bills.get(0);
        assertEquals(4, bill.paymentType);
        // 4.20 is a float 419.99997 cents: the terminal must still be asked for 420.
        assertEquals(420L, terminal.records.get(bill.transactionId).getLong("amount"));
    }

    @Test
    public void declinedPaymentClosesWithoutBill() {
        terminal.decline = true;
        Activity bill = payByCardFromBookingScreen();
        App.await(bill::isFinishing);
        assertTrue(server.state.bills.isEmpty());
    }

    /** Opens table 1 holding one Rumpsteak and bills it with the drawer's third instant method (Kreditkarte). */
    private Activity payByCardFromBookingScreen() {
        synchronized (server.state) {
            State.Operation operation = new State.Operation();
            operation.pid = server.state.nextPid++;
            operation.tName = "1";
            State.Booking steak = new State.Booking();
            steak.bid = server.state.nextBid++;
            steak.bType = 1;
            steak.itemNr = "2003";
            steak.text = "Rumpsteak";
            steak.qty = 1;
            steak.ePrice = 4.20;
            operation.bookings.add(steak);
            server.state.operations.put(operation.pid, operation);
        }
        OperationsActivity operations = App.login(server);
        // FragOperations.listView is a static field, so the wait checks that it is set before
        // counting its rows.
        App.await(() -> FragOperations.listView != null && FragOperations.listView.getCount() > 0);
        FragOperations.listView.performItemClick(null, 0, 0);
        App.await(() -> operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen);
        ExpandableListView drawer = operations.expListView;
        drawer.expandGroup(0);
        // Flat position of child 2 with group 0 open: the header is at 0 and its children start at
        // 1, so 0 + 1 + 2 = 3.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
        // The bill screen is started by intent; App.next(operations) then yields that activity.
        App.await(() -> shadowOf(operations).peekNextStartedActivity() != null);
        Activity bill = App.next(operations);
        assertTrue(bill instanceof ShowBillActivity);
        return bill;
    }
}
