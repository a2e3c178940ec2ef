/*
 * Robolectric tests for changing bookings on a table, all run against a PosServer that the test
 * process hosts. Each test works in the same order: it may first seed or adjust server.state, then
 * opens table 1 and drives the booking screen through clicks and dialogs. It then waits until the
 * server holds the expected bookings and checks both the server records and what the screen shows.
 * Dialogs are found as the latest one shown, so a chain of dialogs must be answered in exactly the
 * order the app opens them.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import posserver.State;

@RunWith(RobolectricTestRunner.class)
public class BookingChangesTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        // Runs after every test, including a failing one, so a server never outlives the test that
        // started it.
        server.stop();
    }

    /** Table 1 already holds 3 x Cola sent to the kitchen (Bon 1), before the waiter opens it. */
    private static void sentTable(PosServer server) {
        State.Operation o = new State.Operation();
        // Post-increment gives this operation the current pid and moves the counter on, so
        // operations the server creates later get a different key.
        o.pid = server.state.nextPid++;
        o.tName = "1";
        State.Booking b = new State.Booking();
        b.bid = server.state.nextBid++;
        b.bType = 1;
        b.itemNr = "1001";
        b.text = "Cola 0,3";
        b.qty = 3;
        b.ePrice = 3.2;
        b.bonNr = 1;
        o.bookings.add(b);
        // Registered under its pid, the same key the booking is reached through when table 1 is
        // opened.
        server.state.operations.put(o.pid, o);
    }

    /**
     * count is the total the screen must show afterwards, not how many are added: the second Cola
     * of a test passes 2.
     */
    private static void bookCola(FragBookingScreen screen, PosServer server, int count) {
        tap(articles(screen, "Getränke", "Alkoholfrei"), 0);
        App.await(() -> text(screen, R.id.bookingNumber).equals(String.valueOf(count)));
    }

    /** The question whether the goods are taken back (ask_withraw). */
    private static Dialog withdrawalQuestion() {
        // Three view checks pick this dialog out from the two around it: the cancel confirmation
        // carries subHeading and the quantity pad carries etQuantity, while only this question has
        // a cancel_button and neither of the other two views.
        App.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.subHeading) == null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etQuantity) == null);
        return ShadowDialog.getLatestDialog();
    }

    /** Cancels the first booking, confirms the take-back, enters the quantity and returns the reason dialog. */
    private static Dialog reasonAfterTakingBack(FragBookingScreen screen, String quantity) {
        // The dialogs must be answered in this order: confirm the cancellation (subHeading),
        // confirm taking back, type the quantity into the pad, and only then does the reason list
        // (listviewStorno) appear.
        screen.getView().findViewById(R.id.llStorno).performClick();
        dialogWith(R.id.subHeading).findViewById(R.id.ok_button).performClick();
        withdrawalQuestion().findViewById(R.id.ok_button).performClick();
        Dialog pad = dialogWith(R.id.etQuantity);
        ((EditText) pad.findViewById(R.id.etQuantity)).setText(quantity);
        pad.findViewById(R.id.ok_button).performClick();
        return dialogWith(R.id.listviewStorno);
    }

    private static Dialog dialogWith(int id) {
        // App.dialogView is called only for its waiting effect; the dialog handed back is
        // whichever one was shown last at that point.
        App.dialogView(id);
        return ShadowDialog.getLatestDialog();
    }

    // ---- cancel a booking

    @Test
    public void unsentBookingIsCancelledAtOnce() {
        FragBookingScreen screen = openTable(server);
        bookCola(screen, server, 1);
        // The booking has no bonNr, so no question, pad or reason follows; the server drops it and
        // the count returns to 0.
        screen.getView().findViewById(R.id.llStorno).performClick();
        awaitBookings(server, 0);
        App.await(() -> text(screen, R.id.bookingNumber).equals("0"));
        assertEquals(screen.getString(R.string.Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentBookingIsCancelledWithQuantityAndReason() {
        sentTable(server);
        FragBookingScreen screen = openTable(server);
        // Cancels 2 of the 3 sent Colas. The original booking stays, and a second booking at index
        // 1 carries the negative quantity.
        Dialog reason = reasonAfterTakingBack(screen, "2");
        ListView reasons = reason.findViewById(R.id.listviewStorno);
        // The first entry of the server's cancellation texts is picked; the assertion below
        // expects it to be "Falsch gebucht".
        reasons.performItemClick(null, 0, 0);
        reason.findViewById(R.id.tick).performClick();
        awaitBookings(server, 2);
        State.Booking storno = bookings(server).get(1);
        assertEquals(-2.0, storno.qty, 0);
        assertEquals("Falsch gebucht", storno.addText.trim());
        // 3 booked minus 2 cancelled leaves 2 on the screen, and the cancelled row's text turns
        // red.
        App.await(() -> text(screen, R.id.bookingNumber).equals("2"));
        assertEquals(Color.RED, ((TextView) screen.getView().findViewById(R.id.tvBtext)).getCurrentTextColor());
    }

    @Test
    public void typedReasonCancelsWhenTheServerKeepsNoReasons() {
        // With no cancellation texts on the server, the reason dialog still appears, and the
        // reason is typed into etText instead of picked from the list.
        server.state.cancellationTexts.clear();
        sentTable(server);
        Dialog reason = reasonAfterTakingBack(openTable(server), "1");
        ((EditText) reason.findViewById(R.id.etText)).setText("Kunde");
        reason.findViewById(R.id.tick).performClick();
        awaitBookings(server, 2);
        assertEquals("Kunde", bookings(server).get(1).addText.trim());
    }

    @Test
    public void confirmedWithdrawalWithoutFurtherQuestionsCancelsTheBooking() {
        sentTable(server);
        // A single piece with no reason question: after the take-back is confirmed, neither a
        // quantity pad nor a reason dialog follows. The storno of -1 is written straight away.
        server.state.operation("1").bookings.get(0).qty = 1;
        server.state.config.askCancellationReason = false;
        FragBookingScreen screen = openTable(server);
        screen.getView().findViewById(R.id.llStorno).performClick();
        dialogWith(R.id.subHeading).findViewById(R.id.ok_button).performClick();
        withdrawalQuestion().findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 2);
        assertEquals(-1.0, bookings(server).get(1).qty, 0);
    }

    @Test
    public void refusedWithdrawalCancelsNothingAndReportsNoSuccess() {
        sentTable(server);
        FragBookingScreen screen = openTable(server);
        screen.getView().findViewById(R.id.llStorno).performClick();
        dialogWith(R.id.subHeading).findViewById(R.id.ok_button).performClick();
        // Refusing the take-back must leave only the seeded booking and show no success toast.
        withdrawalQuestion().findViewById(R.id.cancel_button).performClick();
        // Lets any pending work finish, so the count and toast checks below are not read too
        // early.
        App.idle();
        assertEquals(1, bookings(server).size());
        assertNotEquals(screen.getString(R.string.Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelQuantityMustBeGiven() {
        sentTable(server);
        server.state.config.askCancellationReason = false;
        FragBookingScreen screen = openTable(server);
        screen.getView().findViewById(R.id.llStorno).performClick();
        dialogWith(R.id.subHeading).findViewById(R.id.ok_button).performClick();
        withdrawalQuestion().findViewById(R.id.ok_button).performClick();
        Dialog pad = dialogWith(R.id.etQuantity);
        EditText quantity = pad.findViewById(R.id.etQuantity);
        // An empty quantity is refused with the valuesIsMust toast, and the pad stays usable for
        // another attempt.
        pad.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.valuesIsMust), ShadowToast.getTextOfLatestToast());
        // 4 exceeds the 3 booked, so it is refused with the Please_enter_quantity toast.
        quantity.setText("4");
        pad.findViewById(R.id.ok_button).performClick();
        assertEquals("more than booked", screen.getString(R.string.Please_enter_quantity), ShadowToast.getTextOfLatestToast());
        // A comma decimal is accepted: 3 booked minus 1,5 cancelled is expected to leave 1.5 on
        // the original booking.
        quantity.setText("1,5");
        pad.findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 2);
        assertEquals(1.5, bookings(server).get(0).remaining(), 0);
    }

    // ---- additional text

    @Test
    public void additionalTextIsStoredWithItsPrice() {
        FragBookingScreen screen = openTable(server);
        bookCola(screen, server, 1);
        // llZT opens the additional-text dialog. Its preset list must hold three entries before
        // one is picked.
        screen.getView().findViewById(R.id.llZT).performClick();
        Dialog texts = dialogWith(R.id.tick);
        ListView presets = texts.findViewById(R.id.listView);
        App.await(() -> presets.getAdapter() != null && presets.getAdapter().getCount() == 3);
        presets.performItemClick(null, 2, 0);
        texts.findViewById(R.id.tick).performClick();
        App.await(() -> {
            // addValue is read under the server state's monitor, the same lock the other state
            // reads in these tests take.
            synchronized (server.state) {
                return bookings(server).get(0).addValue == 0.8;
            }
        });
        assertEquals("extra Soße", bookings(server).get(0).addText.trim());
        // Cola 3.20 plus the 0.80 of the text gives a saldo of 4.00; the 0.001 tolerance absorbs
        // rounding in the double sum.
        assertEquals(4.0, server.state.operation("1").saldo(), 0.001);
    }

    // ---- additional items (forced after a booking)

    /** Books the Burger on table 1 and returns the additional-items screen it opens, its two items shown. */
    private static Activity additionalItemsOfTheBurger(PosServer server) {
        FragBookingScreen screen = openTable(server);
        // Booking the first main dish starts a separate activity for its additional items;
        // App.next hands that activity back.
        tap(articles(screen, "Speisen", "Hauptgerichte"), 0);
        awaitBookings(server, 1);
        App.await(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        Activity za = App.next(screen.getActivity());
        ListView items = za.findViewById(R.id.listView);
        App.await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        return za;
    }

    @Test
    public void forcedAdditionalItemIsBookedToItsArticle() {
        Activity za = additionalItemsOfTheBurger(server);
        ListView items = za.findViewById(R.id.listView);
        // No forced item has been booked yet, so confirming must not close the screen.
        za.findViewById(R.id.tick_h).performClick();
        assertTrue("forced additionals must be booked first", !za.isFinishing());
        // Picking Pommes books it as a second booking whose baseBid is the Burger's bid, which
        // links the extra to its article.
        items.performItemClick(null, 0, 0);
        awaitBookings(server, 2);
        State.Booking extra = bookings(server).get(1);
        assertEquals("Pommes", extra.text);
        assertEquals(bookings(server).get(0).bid, extra.baseBid);
        // The counter reads 1/1 once the one forced item is booked, and only then does the confirm
        // button finish the screen.
        App.await(() -> "1/1".contentEquals(((TextView) za.findViewById(R.id.tvShowCount)).getText()));
        za.findViewById(R.id.tick_h).performClick();
        assertTrue(za.isFinishing());
    }

    @Test
    public void forcedTextOfAnAdditionalItemStaysWithTheTappedItem() {
        State.AddText salted = new State.AddText();
        salted.text = "gesalzen";
        // Adds a forced text to article 3001. Tapping the additional item then opens a text
        // dialog, and confirming it must still book the tapped item.
        server.state.article("3001").forceTexts.add(salted);
        ListView items = additionalItemsOfTheBurger(server).findViewById(R.id.listView);
        items.performItemClick(null, 0, 0);
        dialogWith(R.id.tick).findViewById(R.id.tick).performClick();
        awaitBookings(server, 2);
        assertEquals("Pommes", bookings(server).get(1).text);
    }

    // ---- choose the course, course call

    @Test
    public void chosenCourseIsSentWithTheBooking() {
        FragBookingScreen screen = openTable(server);
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        // The Gangakt drawer entry shows the course column on the booking screen.
        drawer(operations, R.string.Vorgang, R.string.Gangakt);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.courseList).getVisibility());
        // The first tap selects course 2, so the next booking carries course "2" and the screen's
        // course number shows 2.
        screen.getView().findViewById(R.id.Gang2).performClick();
        bookCola(screen, server, 1);
        assertEquals("2", bookings(server).get(0).course);
        App.await(() -> text(screen, R.id.courseNumberView).equals("2"));
        // A second tap on the same course clears the choice, so the following booking goes out
        // with an empty course.
        screen.getView().findViewById(R.id.Gang2).performClick();
        bookCola(screen, server, 2);
        assertEquals("", bookings(server).get(1).course);
    }

    /** Opens table 1, shows the course column and books a Cola on course 1. */
    private FragBookingScreen colaOnCourseOne() {
        FragBookingScreen screen = openTable(server);
        drawer((OperationsActivity) screen.getActivity(), R.string.Vorgang, R.string.Gangakt);
        screen.getView().findViewById(R.id.Gang1).performClick();
        bookCola(screen, server, 1);
        return screen;
    }

    @Test
    public void courseCallCallsTheChosenCourse() {
        FragBookingScreen screen = colaOnCourseOne();
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        // GangAbruf opens the list of courses. The first row is picked and confirmed in the
        // gangnumber dialog that follows.
        drawer(operations, R.string.Vorgang, R.string.GangAbruf);
        Dialog courses = dialogWith(R.id.courseListView);
        ListView list = courses.findViewById(R.id.courseListView);
        list.performItemClick(null, 0, 0);
        dialogWith(R.id.gangnumber).findViewById(R.id.ok_button).performClick();
        App.await(() -> {
            synchronized (server.state) {
                // courseCalled is indexed by course number, so slot 1 is set once course 1 is
                // called.
                return server.state.operation("1").courseCalled[1] != null;
            }
        });
        assertTrue(server.state.printed.contains("Gang 1 abgerufen: 1"));
    }

    @Test
    public void recycledCourseRowShowsItsOwnCourse() {
        FragBookingScreen screen = colaOnCourseOne();
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        // With Colas on courses 1 and 2, the course call list has two rows.
        screen.getView().findViewById(R.id.Gang2).performClick();
        bookCola(screen, server, 2);
        drawer(operations, R.string.Vorgang, R.string.GangAbruf);
        ListView list = dialogWith(R.id.courseListView).findViewById(R.id.courseListView);
        // Row 1 must read the label of its own course, Gang 2, when it is obtained through
        // recycledRow.
        assertEquals(operations.getString(R.string.Gang) + " 2", recycledRow(list, 1).get(0));
    }

    @Test
    public void courseMenuEntriesKeepTheirJobsInSnackModus() {
        server.state.config.snackModus = true;
        OperationsActivity operations = App.login(server);
        // After login in snack mode the booking screen may already be in place; only when it is
        // not does mAdd open one.
        if (!(operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen)) {
            operations.mAdd.performClick();
        }
        App.await(() -> operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen
                && operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout).isResumed());
        FragBookingScreen screen = (FragBookingScreen) operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
        // The article tabs must be loaded before the drawer and article taps below can act on the
        // screen.
        App.await(() -> ((TabLayout) screen.getView().findViewById(R.id.tabLayout)).getTabCount() > 0);
        drawer(operations, R.string.Vorgang, R.string.Gangakt);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.courseList).getVisibility());
        // In snack mode, the course entry must still show the course column and must not start
        // another activity.
        assertEquals(null, shadowOf(operations).peekNextStartedActivity());
        screen.getView().findViewById(R.id.Gang1).performClick();
        tap(articles(screen, "Getränke", "Alkoholfrei"), 0);
        // The snack operation is taken as the first value of the operations map, which the test
        // expects to be the only one.
        State.Operation snack = server.state.operations.values().iterator().next();
        App.await(() -> {
            synchronized (server.state) {
                return snack.bookings.size() == 1;
            }
        });
        drawer(operations, R.string.Vorgang, R.string.GangAbruf);
        assertNotNull(dialogWith(R.id.courseListView));
    }

    // ---- view all bookings

    @Test
    public void allBookingsOfTheOperationAreListed() {
        FragBookingScreen screen = openTable(server);
        // With no bookings, the list is not opened and the NoArticleFound toast appears instead.
        screen.getView().findViewById(R.id.lastOprLayout).performClick();
        assertEquals(screen.getString(R.string.NoArticleFound), ShadowToast.getTextOfLatestToast());
        bookCola(screen, server, 1);
        bookCola(screen, server, 2);
        screen.getView().findViewById(R.id.lastOprLayout).performClick();
        Activity all = App.next(screen.getActivity());
        ListView rows = all.findViewById(R.id.allOprRecyclerView);
        // Two Colas booked one after the other must show as two separate rows.
        App.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }
}
