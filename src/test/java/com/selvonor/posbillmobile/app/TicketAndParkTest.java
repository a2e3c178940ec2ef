/*
 * Drives OperationsActivity against the PosServer that App.server() returns, then checks the
 * server's State: printed tickets, lockedBy, bookings, saldo and the operation count. Each test
 * logs in with App.login, usually opens table 7 with Screens.openTable, and books by tapping an
 * article tile. It then taps the ticket, back or park control, or adds and uses a drawer shortcut
 * button. The helpers find views by their visible text and wait on conditions with App.await, so
 * the tests depend on what is drawn, not on view IDs alone.
 */
package com.selvonor.posbillmobile.app;

import static com.selvonor.posbillmobile.app.Screens.openTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import posserver.PosServer;
import posserver.State;

@RunWith(RobolectricTestRunner.class)
public class TicketAndParkTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server.
     */
    private final PosServer server = App.server();

    @After
    public void stopServer() {
        // Runs after every test, including a failed one.
        server.stop();
    }

    /** Taps the article tile showing `text` in the open sub-group tab and waits for the booking count. */
    private static void book(OperationsActivity ops, String text) {
        // App.await only reports that the tile appeared, so the tile is looked up again on the
        // next line.
        App.await(() -> find(ops.findViewById(R.id.oprFrameLayout), TextView.class, text) != null);
        View row = find(ops.findViewById(R.id.oprFrameLayout), TextView.class, text);
        // Climbs from the matched TextView to the ListView's direct child, which is the row view
        // that getPositionForView accepts.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        TextView count = ops.findViewById(R.id.bookingNumber);
        // The count text before the tap is kept so the wait ends only once bookingNumber shows a
        // new value.
        String before = count.getText().toString();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        App.await(() -> !before.contentEquals(count.getText()));
    }

    /** The shown view of this type whose text (or FAB label) is `text`. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Only shown views match, meaning the view and all its ancestors are visible. A
        // FloatingActionButton is matched by its label text and any other view by its TextView
        // text.
        if (type.isInstance(root) && root.isShown() && text.equals(root instanceof FloatingActionButton
                ? ((FloatingActionButton) root).getLabelText() : ((TextView) root).getText().toString())) {
            return type.cast(root);
        }
        // Depth-first in child order, so the first shown match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing shown matches; the tests use this both as a wait condition and to
        // prove that a button was removed.
        return null;
    }

    /** Long-presses the drawer entry "Tip buchen" (Extras, first child), offering it as a shortcut button. */
    private static void longPressTip(OperationsActivity ops) {
        ExpandableListView drawer = ops.expListView;
        // The group must be expanded first, because only the children of an expanded group have
        // flat list positions.
        drawer.expandGroup(3);
        App.idle();
        // Converts group 3, child 0 into the flat index that the drawer's long-click listener
        // receives.
        int tip = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
        // Calls the listener directly with a null view and id 0, so the listener has only the
        // position to work from.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, tip, 0);
    }

    private static Intent started(OperationsActivity ops) {
        // peekNextStartedActivity does not consume the intent, so App.next can still open the same
        // activity afterwards.
        App.await(() -> shadowOf(ops).peekNextStartedActivity() != null);
        return shadowOf(ops).peekNextStartedActivity();
    }

    @Test
    public void sendTicketAndLeave() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        book(ops, "Cola 0,3");
        // Taken before the tap, so the assertions below read this same operation record.
        State.Operation op = server.state.operation("7");
        ops.mRelBon.performClick();
        Intent overview = started(ops);
        assertEquals(OperationsActivity.class.getName(), overview.getComponent().getClassName());
        assertTrue(ops.isFinishing());
        assertEquals("Bon 1 7: 1 x Cola 0,3", server.state.printed.get(0));
        // Sending the ticket is expected to release the server-side lock.
        assertNull(op.lockedBy);
    }

    @Test
    public void closeOperationWithBackIcon() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        book(ops, "Cola 0,3");
        State.Operation op = server.state.operation("7");
        ops.mIvBack.performClick();
        Intent overview = started(ops);
        assertEquals(OperationsActivity.class.getName(), overview.getComponent().getClassName());
        assertNull(op.lockedBy);
        // Leaving by the back icon keeps the booking but leaves its bon number at 0, meaning no
        // ticket was printed.
        assertEquals(0, op.bookings.get(0).bonNr);
        OperationsActivity next = (OperationsActivity) App.next(ops);
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof com.selvonor.posbillmobile.app.fragment.FragOperations);
    }

    @Test
    public void parkInSnackModeStartsNewOperation() {
        // Set before login. In snack mode the test expects an operation to open on its own,
        // without openTable, showing FragBookingScreen.
        server.state.config.snackModus = true;
        OperationsActivity ops = App.login(server);
        App.await(() -> server.state.operations.size() == 1
                && ops.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen);
        State.Operation first = server.state.operations.values().iterator().next();
        book(ops, "Cola 0,3");
        ops.mRelParken.performClick();
        // Parking is expected to open a second operation and leave the first one unlocked with its
        // single booking.
        App.await(() -> server.state.operations.size() == 2);
        assertNull(first.lockedBy);
        assertEquals(1, first.bookings.size());
    }

    @Test
    public void shortcutButtonRunsDrawerEntry() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        longPressTip(ops);
        // Confirms the dialog that adds the drawer entry as a shortcut button.
        App.dialogView(R.id.ok_button).performClick();
        App.idle();
        String label = ops.getString(R.string.Tipbuchen);
        ((com.github.clans.fab.FloatingActionMenu) ops.findViewById(R.id.fabMenu)).open(false);
        // open(false) skips the animation, and idling the looper lets the buttons become shown,
        // which find requires.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        FloatingActionButton button = find(ops.findViewById(R.id.oprFrameLayout), FloatingActionButton.class, label);
        button.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("3");
        App.dialogView(R.id.ok_button).performClick();
        // A tip of 3 entered in the dialog is expected to raise the saldo of table 7 from 0 to
        // 3.0.
        App.await(() -> server.state.operation("7").saldo() == 3.0);
    }

    @Test
    public void infoNoteOfOpenedOperation() {
        State.Operation known = new State.Operation();
        // Takes the next free pid and advances the counter, so the app's later operations get
        // other ids.
        known.pid = server.state.nextPid++;
        known.tName = "7";
        known.customerId = "K1001";
        server.state.operations.put(known.pid, known);
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        // Either of the two info icons may be the visible one, so the test waits for whichever
        // appears.
        App.await(() -> ops.mIvInfo.isShown() || ops.mIvInfoBorder.isShown());
        (ops.mIvInfo.isShown() ? ops.mIvInfo : ops.mIvInfoBorder).performClick();
        assertEquals("Kunde: Erika Mustermann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketRefusedByServerStaysOnOperation() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        book(ops, "Cola 0,3");
        State.Operation op = server.state.operation("7");
        // Marks the operation as open on another device before the ticket is sent.
        op.lockedBy = "Tablet-2";
        ops.mRelBon.performClick();
        App.await(() -> "Vorgang 7 ist an einem anderen Gerät geöffnet".equals(ShadowToast.getTextOfLatestToast()));
        // The refused ticket starts no activity and prints nothing.
        assertNull(shadowOf(ops).peekNextStartedActivity());
        assertTrue(server.state.printed.isEmpty());
    }

    @Test
    public void shortcutIsAddedOnceAndRemovedByLongPress() {
        OperationsActivity ops = App.login(server);
        openTable(ops, "7");
        longPressTip(ops);
        App.dialogView(R.id.ok_button).performClick();
        App.idle();
        // A second long-press followed by OK on the same entry must not add the button again; it
        // shows the "Already Added" toast instead.
        longPressTip(ops);
        App.dialogView(R.id.ok_button).performClick();
        assertEquals("Already Added", ShadowToast.getTextOfLatestToast());
        String label = ops.getString(R.string.Tipbuchen);
        ((com.github.clans.fab.FloatingActionMenu) ops.findViewById(R.id.fabMenu)).open(false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A long-press on the shortcut button, confirmed with OK, removes it.
        find(ops.findViewById(R.id.oprFrameLayout), FloatingActionButton.class, label).performLongClick();
        App.dialogView(R.id.ok_button).performClick();
        App.idle();
        ((com.github.clans.fab.FloatingActionMenu) ops.findViewById(R.id.fabMenu)).open(false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After removal and reopening the menu, no shown button carries the label.
        assertNull(find(ops.findViewById(R.id.oprFrameLayout), FloatingActionButton.class, label));
    }
}
