/*
 * Tests the open operations overview of OperationsActivity against a PosServer whose state each
 * test seeds before App.login. Each test puts open tables straight into server.state.operations,
 * then taps, types, swipes and touches the real views. It waits with App.await until the list, the
 * fragment in oprFrameLayout or the server state shows the result. Changes to server.state from
 * here are made inside synchronized (server.state), the lock the table helper also takes.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import posserver.PosServer;
import posserver.State;

/** The open operations overview after the login. */
@RunWith(RobolectricTestRunner.class)
public class OperationsOverviewTest {

    /**
     * JUnit runs each test method on a new instance, so every test starts with its own server,
     * which stopServer shuts down afterwards.
     */
    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void overviewShowsAndRefreshesOpenOperations() {
        table("4", "Anna");
        OperationsActivity operations = App.login(server);
        ListView list = rows(operations, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4", ((TextView) row.findViewById(R.id.num)).getText().toString());
        assertEquals("Anna", ((TextView) row.findViewById(R.id.person_name)).getText().toString());

        // This table is added after the login, so it only appears once the refresh icon makes the
        // overview fetch again; the list then grows from 1 to 2 rows.
        table("7", "Ben");
        operations.mIvRefresh.performClick();
        rows(operations, 2);
    }

    @Test
    public void searchFiltersByTableOrWaiter() {
        table("4", "Anna");
        table("Terrasse 2", "Ben");
        OperationsActivity operations = App.login(server);
        ListView list = rows(operations, 2);
        operations.mIvSearch.performClick();
        assertEquals(View.VISIBLE, operations.rlSearch.getVisibility());
        // The filter matches case-insensitively on the table name ("terr" finds "Terrasse 2") and
        // on the waiter ("ben" finds Ben), each time leaving 1 of 2 rows; a second tap on the
        // search icon drops the filter.
        operations.mEtSearch.setText("terr");
        assertEquals(1, list.getAdapter().getCount());
        operations.mEtSearch.setText("ben");
        assertEquals(1, list.getAdapter().getCount());
        operations.mIvSearch.performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tappingOperationResumesItUnlessAnotherDeviceHasIt() {
        State.Operation other = table("4", "Anna");
        // Table 4 is held by another device, so tapping it must be refused with a toast, while
        // table 7 can be opened and then carries this device's name.
        other.lockedBy = "Tablet-9";
        State.Operation mine = table("7", "Anna");
        OperationsActivity operations = App.login(server);
        ListView list = rows(operations, 2);

        list.performItemClick(null, 0, 0);
        App.await(() -> "Vorgang 4 ist an einem anderen Gerät geöffnet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse((screen(operations) instanceof FragBookingScreen));

        // Moves the clock 300 ms on, so the second tap does not come at the same instant as the
        // refused first one.
        SystemClock.sleep(300);
        list.performItemClick(null, 1, 1);
        App.await(() -> screen(operations) instanceof FragBookingScreen);
        assertEquals("Tablet-1", mine.lockedBy);
    }

    @Test
    public void plusOpensNewTableWithNumberOfPersons() {
        // With this flag the plus button asks two questions in a row: first the table number, then
        // the number of persons.
        server.state.config.askNumberOfPersons = true;
        OperationsActivity operations = App.login(server);
        rows(operations, 0);
        operations.mAdd.performClick();
        EditText name = App.dialogView(R.id.etOprNumber);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("Das Feld ist leer...", ShadowToast.getTextOfLatestToast());

        name.setText("9");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The second dialog reuses the etOprNumber id for the persons count, so the wait ends once
        // the latest dialog holds a different EditText than the first; the "3" typed there becomes
        // created.persons.
        App.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etOprNumber) != name);
        ((EditText) App.dialogView(R.id.etOprNumber)).setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        App.await(() -> screen(operations) instanceof FragBookingScreen);
        State.Operation created = server.state.operation("9");
        assertEquals(3, created.persons);
        assertEquals("Tablet-1", created.lockedBy);
    }

    @Test
    public void tablePlanShowsPlanAndTappingTableOpensIt() {
        // the app keeps its plans under the device's fixed data path
        File plans = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");
        // Only the parent directory is created here; the wait below expects exactly one plan file
        // to appear in tableplans after the login.
        plans.getParentFile().mkdirs();
        OperationsActivity operations = App.login(server);
        rows(operations, 0);
        App.await(() -> plans.list() != null && plans.list().length == 1);

        drawerChild(operations, 5, OperationsActivity.tablelist.indexOf("Gastraum"));
        assertEquals(View.VISIBLE, FragOperations.tableplan.getVisibility());
        ImageView plan = FragOperations.tableplan;
        // Lays out the whole window so the plan and its parent have real sizes; without it both
        // are 0 wide and high and the tap would land at (0, 0).
        layout(operations.getWindow().getDecorView());
        // The tap point is a fraction of the plan's width and of its parent's height; the
        // assertion below expects that point to hit table 1, which has no operation yet, so the
        // tap must create and open one.
        float x = plan.getWidth() * 0.2f, y = ((View) plan.getParent()).getHeight() * 0.27f;
        long t = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        App.await(() -> screen(operations) instanceof FragBookingScreen);
        assertEquals("Tablet-1", server.state.operation("1").lockedBy);
    }

    @Test
    public void planShowsTableFreeAgainWhenItsOperationIsGone() {
        File plans = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");
        plans.getParentFile().mkdirs();
        State.Operation op = table("1", "Anna");
        OperationsActivity operations = App.login(server);
        rows(operations, 1);
        App.await(() -> plans.list() != null && plans.list().length == 1);
        drawerChild(operations, 5, OperationsActivity.tablelist.indexOf("Gastraum"));
        operations.mIvRefresh.performClick();
        // While table 1 is occupied its box on the plan shows more than one line; once its
        // operation is removed on the server and the plan is refreshed, the box text is just "1"
        // again.
        App.await(() -> planText("1").contains("\n"));
        synchronized (server.state) {
            server.state.operations.remove(op.pid);
        }
        operations.mIvRefresh.performClick();
        App.await(() -> planText("1").equals("1"));
    }

    /**
     * Returns the text of the first plan box that starts with the table name, so matching is by
     * prefix; with no such box it returns "", which keeps the waits polling.
     */
    private static String planText(String table) {
        for (TextView box : FragOperations.textViewArrayList) {
            if (box.getText().toString().startsWith(table)) {
                return box.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void swipePinsAndPinIconUnpins() {
        State.Operation op = table("4", "Anna");
        OperationsActivity operations = App.login(server);
        ListView list = rows(operations, 1);
        swipeRight(list);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        App.await(() -> op.pinned);

        App.await(() -> pin(list) != null && pin(list).getVisibility() == View.VISIBLE);
        pin(list).performClick();
        App.await(() -> !op.pinned);
    }

    /** Opens the drawer group and taps its child, as the user does in the side menu. */
    private static void drawerChild(OperationsActivity operations, int group, int child) {
        ExpandableListView menu = operations.expListView;
        menu.expandGroup(group);
        App.idle();
        // Item clicks on an ExpandableListView take flat positions, which count group headers and
        // expanded children; with only group 5 open, child 2 sits at flat 5 + 1 + 2 = 8.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        menu.performItemClick(null, flat, 0);
        App.idle();
    }

    private static View pin(ListView list) {
        layout(list);
        return list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.ivPin);
    }

    private static void swipeRight(ListView list) {
        // The row needs a laid-out top and height to aim at its vertical middle. The gesture runs
        // from x = 5 to x = 300 at 0, 10 and 20 ms, and the list is then laid out again so its
        // children reflect the swipe.
        layout(list);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, y, 0));
        layout(list);
    }

    private static void layout(View view) {
        // Gives the view an exact 1080 × 1600 px frame at the origin, so its children get
        // positions and sizes that touch coordinates can refer to.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }

    private static androidx.fragment.app.Fragment screen(OperationsActivity operations) {
        return operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
    }

    /** Waits for the overview list to show this many operations. */
    private static ListView rows(OperationsActivity operations, int count) {
        ListView list = operations.findViewById(R.id.listView);
        // With count 0 this still waits for the adapter to be set, so it also serves to wait until
        // the overview has loaded.
        App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** An open table that is on the server before the login. */
    private State.Operation table(String name, String owner) {
        synchronized (server.state) {
            State.Operation o = new State.Operation();
            // Each operation takes the next pid and advances the counter, so pids stay unique as
            // keys of operations.
            o.pid = server.state.nextPid++;
            o.tName = name;
            o.owner = owner;
            server.state.operations.put(o.pid, o);
            return o;
        }
    }
}
