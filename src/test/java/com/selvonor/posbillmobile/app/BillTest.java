/*
 * Drives the bill screen end to end. A table is opened and booked through the operations screen,
 * and the quick-pay bar starts ShowBillActivity. The bill is then created either in cash or
 * through an external payment app started for result. Card tests play the payment app's part with
 * terminal, which runs the app on the request intent and feeds its result back to the bill screen.
 * Assertions read both what the screen shows and what the server recorded.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.ShowBillActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;
import spos.stub.PaymentTerminal;

/** The bill screen (ShowBillActivity): the cash bill and card payment through the spos app. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Prefix of the payment app's action and extra names, as in SPOS + "Amount".
     */
    private static final String SPOS = "de.spayment.akzeptanz.";

    private final PosServer server = App.server();
    /**
     * Set by openTableAndBook; the tests and helpers that follow use this operations screen.
     */
    private OperationsActivity ops;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cashBillShowsNumberBalanceBookingsAndQrCode() {
        // With e-receipts on by default, the bill dialog offers show_eBon and the created bill
        // carries a QR code.
        server.state.config.eBonDefault = true;
        openTableAndBook("Cola 0,3", "Wasser 0,5");
        ops.mRelBar.performClick();
        App.dialogView(R.id.show_eBon).performClick();
        ShowBillActivity bill = (ShowBillActivity) App.next(ops);
        // The bill number comes from the server asynchronously, so the test waits until it is
        // shown.
        App.await(() -> !shown(bill, R.id.bill_number).isEmpty());

        assertEquals("1001", shown(bill, R.id.bill_number));
        // 3.20 + 2.80 = 6.00, shown with a decimal comma.
        assertEquals("6,00 €", shown(bill, R.id.total_price));
        ListView rows = bill.findViewById(R.id.llListView);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(text(rows.getAdapter().getView(0, null, rows)).contains("Cola 0,3"));
        ImageView qr = bill.findViewById(R.id.QRCode_image);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        // Both the rows and the create button must be laid out on screen while the QR code is
        // visible.
        assertTrue("rows and button beside the QR code", rows.getHeight() > 0
                && bill.findViewById(R.id.btnCreateBill).getGlobalVisibleRect(new Rect()));
        State.Bill held = server.state.bills.get(0);
        assertEquals("Bar", held.paymentTypeId);
        assertEquals("EBON:1001", held.qrCode);
        // Creating the bill removes table 1 from the server's open operations.
        assertEquals(null, server.state.operation("1"));

        // The create button leads back to the operations screen.
        bill.findViewById(R.id.btnCreateBill).performClick();
        assertEquals(OperationsActivity.class.getName(),
                shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedCardPaymentCreatesTheBillWithTheTransactionData() {
        ShowBillActivity bill = payByCard();
        ShadowActivity.IntentForResult request = shadowOf(bill).getNextStartedActivityForResult();
        // The amount is sent as a string of whole cents, so 6.00 becomes "600".
        assertEquals("de.spayment.akzeptanz.TRANSACTION", request.intent.getAction());
        assertEquals("600", request.intent.getStringExtra(SPOS + "Amount"));
        // button1 accepts the payment, and the bill is then created with the transaction data.
        terminal(bill, request, android.R.id.button1);
        App.await(() -> shown(bill, R.id.bill_number).equals("1001"));

        State.Bill held = server.state.bills.get(0);
        // The server stores a transaction id built from the amount in cents and the id the bill
        // screen sent.
        assertEquals("SPOS-600-" + request.intent.getStringExtra(SPOS + "TransactionId"), held.transactionId);
        assertEquals(2, held.paymentType);
        assertEquals("EC-Karte", held.paymentTypeId);
        assertEquals("6,00 €", shown(bill, R.id.total_price));
    }

    @Test
    public void failedCardPaymentClosesWithoutABill() {
        ShowBillActivity bill = payByCard();
        // button2 declines the payment: the screen finishes, no bill is kept and both bookings
        // stay on the table.
        terminal(bill, shadowOf(bill).getNextStartedActivityForResult(), android.R.id.button2);
        App.idle();
        assertTrue(bill.isFinishing());
        assertTrue(server.state.bills.isEmpty());
        assertEquals(2, server.state.operation("1").bookings.size());
    }

    @Test
    public void cardPaymentLeftWithBackClosesWithoutABill() {
        ShowBillActivity bill = payByCard();
        // Leaving the payment app with back returns RESULT_CANCELED with no data, and it must end
        // like a decline.
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        App.idle();
        assertTrue(bill.isFinishing());
        assertTrue(server.state.bills.isEmpty());
    }

    // ---- rules the jobs rest on

    @Test
    public void billRefusedByTheServerShowsItsTextAndCloses() {
        openTableAndBook("Cola 0,3", "Wasser 0,5");
        ops.mRelBar.performClick();
        App.await(() -> shadowOf(ops).peekNextStartedActivity() != null);
        // Between the bill screen being requested and being built, the table is locked to another
        // device, so the server refuses the bill and its text shows in a toast.
        synchronized (server.state) {
            server.state.operation("1").lockedBy = "Tablet-2";
        }
        Activity bill = App.next(ops);
        App.await(bill::isFinishing);
        assertEquals("Vorgang 1 ist an einem anderen Gerät geöffnet", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.bills.isEmpty());
    }

    @Test
    public void cardTerminalIsAskedForTheWholeCentAmount() {
        server.state.config.instantPaymentMethod1 = "EC-Karte";
        openTableAndBook("Wasser 0,5", "Wasser 0,5", "Wasser 0,5");
        ops.mRelBar.performClick();
        App.await(() -> shadowOf(ops).peekNextStartedActivity() != null);
        Activity bill = App.next(ops);
        // Three waters at 2.80 make 8.40, which must be requested as exactly "840" cents.
        assertEquals("840", shadowOf(bill).getNextStartedActivityForResult().intent.getStringExtra(SPOS + "Amount"));
    }

    // ---- helpers

    /** Table 1 with a cola and a water, billed through the quick-pay tab set to the spos card payment. */
    private ShowBillActivity payByCard() {
        // With the first instant payment set to the card type, the quick-pay bar goes straight to
        // card payment.
        server.state.config.instantPaymentMethod1 = "EC-Karte";
        openTableAndBook("Cola 0,3", "Wasser 0,5");
        ops.mRelBar.performClick();
        App.await(() -> shadowOf(ops).peekNextStartedActivity() != null);
        return (ShowBillActivity) App.next(ops);
    }

    /** Does the host's part: runs the payment app for the request, taps a button, returns its result. */
    private static void terminal(Activity bill, ShadowActivity.IntentForResult request, int button) {
        // The payment activity runs on a copy of the request intent, so the request the test kept
        // stays unchanged.
        PaymentTerminal terminal = Robolectric.buildActivity(PaymentTerminal.class, new Intent(request.intent)).setup().get();
        terminal.findViewById(button).performClick();
        assertTrue(terminal.isFinishing());
        // The result code and data the payment activity set are delivered to the bill screen as
        // the system would return them.
        shadowOf(bill).receiveResult(request.intent, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
    }

    /** Logs in, opens table 1 and books these articles (cola 3.20, water 2.80). */
    private void openTableAndBook(String... articles) {
        ops = App.login(server);
        // mAdd asks for a table number; the wait covers both the server creating table 1 and the
        // article list loading, because book needs the articles.
        ops.mAdd.performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        App.await(() -> server.state.operation("1") != null && article(ops, "Cola 0,3") != null);
        for (String article : articles) book(server, ops, article);
    }


    /** A text as the user reads it (currency amounts carry a no-break space). */
    private static String shown(Activity activity, int id) {
        // Currency texts put a no-break space before the euro sign; replacing it lets assertions
        // compare with a plain space.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

}
