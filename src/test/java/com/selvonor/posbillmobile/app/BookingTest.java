/*
 * Robolectric tests for booking articles on table 1 in several ways: tapping, the quantity pad,
 * swipe buttons, article search, barcode scanning and the runner list. Further tests cover the
 * article details and the rules a booking must pass: the age check, kit articles and articles
 * without a price. Each test opens the table through openTable, triggers a booking and waits until
 * the server holds it, then checks its text, quantity and price. swipeButton, findFirst and
 * runnerList are the helpers that reach the controls the shared Screens helpers do not.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, which is
     * stopped after it.
     */
    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    /** Swipes the row to the right and taps the swipe-menu button with this index. */
    private static void swipeButton(ListView list, int position, int button) {
        View row = row(list, position);
        // The gesture runs along the row's vertical middle, so it stays on the one row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 5, a move and an up at x 150, 10 ms apart, make a rightward swipe that the
        // list handles as a gesture and not as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, y, 0));
        // Lets the swipe menu settle, then fetches the row again, because the menu buttons are its
        // LinearLayout children by index.
        App.idle();
        ((LinearLayout) row(list, position)).getChildAt(button).performClick();
    }

    // ---- book an article

    @Test
    public void articleOfSubGroupIsBookedAfterAgeCheck() {
        FragBookingScreen screen = openTable(server);
        ListView drinks = articles(screen, "Getränke", "Wein & Spirituosen");
        // The second spirit triggers the age question (ageText) before anything is booked.
        tap(drinks, 1);
        App.dialogView(R.id.ageText);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 1);
        App.await(() -> text(screen, R.id.tvBtext).equals("Whisky 4 cl"));
        assertEquals("1", text(screen, R.id.bookingNumber));
        assertEquals(6.0, bookings(server).get(0).ePrice, 0);
    }

    @Test
    public void quantityPadBooksTheTypedDecimalQuantity() {
        FragBookingScreen screen = openTable(server);
        ListView drinks = articles(screen, "Getränke", "Alkoholfrei");
        // Button 5 of the first drink's swipe menu opens the quantity pad.
        swipeButton(drinks, 0, 5);
        EditText count = App.dialogView(R.id.etCount);
        Dialog pad = ShadowDialog.getLatestDialog();
        count.setText("2,");
        pad.findViewById(R.id.ok_button).performClick();
        assertTrue("a trailing comma keeps the pad open", pad.isShowing());
        // The pad's input keeps two decimals and drops the letter, so "2,555x" reads "2,55", and
        // that is the quantity booked.
        count.setText("2,555x");
        assertEquals("2,55", count.getText().toString());
        pad.findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 1);
        assertEquals(2.55, bookings(server).get(0).qty, 0);
        App.await(() -> text(screen, R.id.qty).equals("2,55"));
    }

    @Test
    public void swipeButtonBooksItsQuantity() {
        FragBookingScreen screen = openTable(server);
        // The test expects button 2 on the second row (Wasser) to book a quantity of 3.
        swipeButton(articles(screen, "Getränke", "Alkoholfrei"), 1, 2);
        awaitBookings(server, 1);
        assertEquals("Wasser 0,5", bookings(server).get(0).text);
        assertEquals(3.0, bookings(server).get(0).qty, 0);
    }

    // ---- article search

    @Test
    public void articleSearchBooksTheArticleNumberTyped() {
        FragBookingScreen screen = openTable(server);
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        drawer(operations, R.string.Artikel, R.string.Artikelsuche);
        App.await(() -> operations.findViewById(R.id.combineListView) != null);
        // The search field is found through the parent of combineListView.
        EditText search = ((View) operations.findViewById(R.id.combineListView).getParent()).findViewById(R.id.etSearchText);
        search.setText("9999");
        // IME_ACTION_GO starts the search. An unknown number gives the noArticleNumberFound toast
        // and books nothing, while 1002 books the water.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(operations.getString(R.string.noArticleNumberFound), ShadowToast.getTextOfLatestToast());
        search.setText("1002");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        awaitBookings(server, 1);
        assertEquals("Wasser 0,5", bookings(server).get(0).text);
    }

    // ---- scan an article barcode

    @Test
    public void scannedBarcodeIsBooked() {
        FragBookingScreen screen = openTable(server);
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        drawer(operations, R.string.Artikel, R.string.Artikelscannen);
        Activity scanner = App.next(operations);
        View reader = scanner.findViewById(R.id.barcode_scanner);
        // The scanner's text field and button are taken as the first of their kind inside the
        // reader view.
        EditText code = findFirst(reader, EditText.class);
        code.setText("40084077");
        findFirst(reader, android.widget.Button.class).performClick();
        // llKunden becomes visible only after a code is read; tapping it opens the count pad.
        App.await(() -> scanner.findViewById(R.id.llKunden).getVisibility() == View.VISIBLE);
        scanner.findViewById(R.id.llKunden).performClick();
        EditText count = App.dialogView(R.id.etCount);
        count.setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 1);
        assertEquals("Cola 0,3", bookings(server).get(0).text);
        assertEquals(2.0, bookings(server).get(0).qty, 0);
    }

    @Test
    public void scannedZeroPricedArticleTakesTheCountAndTheTypedPrice() {
        OperationsActivity operations = (OperationsActivity) openTable(server).getActivity();
        drawer(operations, R.string.Artikel, R.string.Artikelscannen);
        Activity scanner = App.next(operations);
        View reader = scanner.findViewById(R.id.barcode_scanner);
        findFirst(reader, EditText.class).setText("2004");
        findFirst(reader, android.widget.Button.class).performClick();
        App.await(() -> scanner.findViewById(R.id.llKunden).getVisibility() == View.VISIBLE);
        scanner.findViewById(R.id.llKunden).performClick();
        ((EditText) App.dialogView(R.id.etCount)).setText("2");
        Dialog count = ShadowDialog.getLatestDialog();
        count.findViewById(R.id.ok_button).performClick();
        // After the count, the article's zero price asks for a price in a second dialog, so the
        // wait is for a showing dialog other than the count pad.
        App.await(() -> ShadowDialog.getLatestDialog() != count && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCount)).setText("5");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 1);
        assertEquals(2.0, bookings(server).get(0).qty, 0);
        assertEquals(5.0, bookings(server).get(0).ePrice, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findFirst(View v, Class<T> type) {
        // Depth-first, checking the view itself before its children, so the first match in layout
        // order wins; returns null when nothing matches.
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = findFirst(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- runner list

    @Test
    public void runnerListShowsTheFavouritesAndBooksFromThem() {
        ListView list = runnerList(openTable(server));
        // The second favourite is expected to book the Burger.
        tap(list, 1);
        awaitBookings(server, 1);
        assertEquals("Burger", bookings(server).get(0).text);
    }

    @Test
    public void ticketFromTheRunnerListIsSentOnce() throws InterruptedException {
        FragBookingScreen screen = openTable(server);
        OperationsActivity operations = (OperationsActivity) screen.getActivity();
        tap(runnerList(screen), 0);
        awaitBookings(server, 1);
        operations.mRelBon.performClick();
        // The ticket send returns to the overview by starting an activity, and
        // getNextStartedActivity takes that start off the queue.
        App.await(() -> shadowOf(operations).getNextStartedActivity() != null);
        // Gives a delayed second send time to happen. The null check below then proves only one
        // return started, and the print count proves only one ticket was printed.
        Thread.sleep(300);
        App.idle();
        assertNull("one ticket, one return to the overview", shadowOf(operations).getNextStartedActivity());
        assertEquals(1, server.state.printed.size());
    }

    /** Taps the runner star and returns the runner list once its two favourites show. */
    private static ListView runnerList(FragBookingScreen screen) {
        ((OperationsActivity) screen.getActivity()).mIvRunnerStar.performClick();
        // The runner list appears in containerRunnerList, and it is ready once its ListView shows
        // two rows.
        View runners = screen.getView().findViewById(R.id.containerRunnerList);
        App.await(() -> runners.getVisibility() == View.VISIBLE && runners.findViewById(R.id.listView) != null
                && ((ListView) runners.findViewById(R.id.listView)).getChildCount() == 2);
        return runners.findViewById(R.id.listView);
    }

    // ---- article details, set and unset a runner

    @Test
    public void articleDetailsShowWhatTheServerHolds() {
        FragBookingScreen screen = openTable(server);
        ListView drinks = articles(screen, "Getränke", "Alkoholfrei");
        // A long press opens the article details in their own activity.
        drinks.getOnItemLongClickListener().onItemLongClick(drinks, row(drinks, 0), 0, 0);
        Activity details = App.next(screen.getActivity());
        App.await(() -> "Enthält Koffein".contentEquals(((TextView) details.findViewById(R.id.additionalInfoField)).getText()));
        assertEquals("1001", ((TextView) details.findViewById(R.id.tvArtikelId)).getText().toString());
        // A yellow star marks the Cola as a runner, while the water shows the black star.
        assertEquals(View.VISIBLE, details.findViewById(R.id.starYellow).getVisibility());
    }

    @Test
    public void runnerIsSetAndUnsetFromTheDetails() {
        FragBookingScreen screen = openTable(server);
        ListView drinks = articles(screen, "Getränke", "Alkoholfrei");
        drinks.getOnItemLongClickListener().onItemLongClick(drinks, row(drinks, 1), 1, 0);
        Activity details = App.next(screen.getActivity());
        App.await(() -> details.findViewById(R.id.starBlack).getVisibility() == View.VISIBLE);
        // The black star adds 1002 to the server's runner list, and the yellow star removes it
        // again.
        details.findViewById(R.id.starBlack).performClick();
        App.await(() -> server.state.runnerList.contains("1002"));
        details.findViewById(R.id.starYellow).performClick();
        App.await(() -> !server.state.runnerList.contains("1002"));
    }

    // ---- rules the bookings rest on

    @Test
    public void declinedAgeCheckBooksNothing() {
        FragBookingScreen screen = openTable(server);
        tap(articles(screen, "Getränke", "Wein & Spirituosen"), 1);
        App.dialogView(R.id.ageText);
        // Refusing the age question must leave the table without bookings.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        App.idle();
        assertTrue(bookings(server).isEmpty());
    }

    @Test
    public void kitArticleIsOnlyBookedAtTheDesk() {
        // Marked as a kit, the water is refused with the bookingAtDesk toast.
        server.state.article("1002").kit = true;
        FragBookingScreen screen = openTable(server);
        tap(articles(screen, "Getränke", "Alkoholfrei"), 1);
        App.await(() -> screen.getString(R.string.bookingAtDesk).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bookings(server).isEmpty());
    }

    @Test
    public void articleWithoutPriceAsksForOne() {
        FragBookingScreen screen = openTable(server);
        // The fourth main dish has no price, so a price pad opens, and the typed 12,5 becomes its
        // unit price.
        tap(articles(screen, "Speisen", "Hauptgerichte"), 3);
        EditText price = App.dialogView(R.id.etCount);
        price.setText("12,5");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        awaitBookings(server, 1);
        assertEquals(12.5, bookings(server).get(0).ePrice, 0);
        assertEquals("Tagesgericht", bookings(server).get(0).text);
    }
}
