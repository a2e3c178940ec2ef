/*
 * Static helpers that drive the booking screen the way a user does: open a table through the plus
 * button and its number dialog, pick main and sub group tabs, find and tap article tiles, and read
 * texts and server bookings. The first openTable logs in by itself, while the second openTable and
 * book need an OperationsActivity that is already logged in. book, bookings and awaitBookings only
 * read the server operation named "1", so that table must be the one opened.
 */
package com.selvonor.posbillmobile.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.tabs.TabLayout;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import posserver.PosServer;
import posserver.State;

/** Booking-screen steps shared by the job tests: opening a table, finding tabs, rows and article tiles. */
final class Screens {

    private Screens() {
    }

    /** Logs in, opens table 1 from the operations screen and returns its booking screen. */
    static FragBookingScreen openTable(PosServer server) {
        OperationsActivity operations = App.login(server);
        operations.mAdd.performClick();
        EditText name = App.dialogView(R.id.etOprNumber);
        name.setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Also waits for the fragment to be resumed, not just present, so the view lookups that
        // follow find its view.
        App.await(() -> operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen
                && operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout).isResumed());
        FragBookingScreen screen = (FragBookingScreen) operations.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
        // Tabs appear once the article groups have loaded, which articles and tab depend on.
        App.await(() -> ((TabLayout) screen.getView().findViewById(R.id.tabLayout)).getTabCount() > 0);
        return screen;
    }

    /** Opens table `name` from the operations screen and returns the booking screen. */
    static FragBookingScreen openTable(OperationsActivity ops, String name) {
        ops.mAdd.performClick();
        ((EditText) App.dialogView(R.id.etOprNumber)).setText(name);
        App.dialogView(R.id.ok_button).performClick();
        App.await(() -> ops.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout) instanceof FragBookingScreen
                && ops.findViewById(R.id.bookingNumber) != null);
        return (FragBookingScreen) ops.getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
    }

    /** Taps the main-group tab and the sub-group tab and returns that sub group's article list. */
    static ListView articles(FragBookingScreen screen, String mainGroup, String subGroup) {
        Fragment group = tab(screen.getView(), screen.getChildFragmentManager(), mainGroup);
        Fragment page = tab(group.getView(), group.getChildFragmentManager(), subGroup);
        ListView list = page.getView().findViewById(R.id.listView);
        App.await(() -> list.getChildCount() > 0);
        return list;
    }

    static Fragment tab(View view, FragmentManager fragments, String title) {
        TabLayout tabs = view.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab whose text equals the title is selected in turn, so with duplicate titles
            // the last one stays selected.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        App.idle();
        // The page of the selected tab is taken to be the child fragment that is menu-visible and
        // has a view; if there is none, the test fails naming the tab.
        for (Fragment f : fragments.getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no page for tab " + title);
    }

    static View row(ListView list, int position) {
        // Child views exist only for visible rows, so the position is shifted by the first visible
        // one: with rows from 3 on shown, position 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Taps a child of the side drawer, as the user does. */
    static void drawer(OperationsActivity operations, int group, int child) {
        // group and child are string resource ids; their texts are looked up in the static drawer
        // lists, so indexOf gives -1 when a text is not listed there.
        String header = operations.getString(group);
        int g = OperationsActivity.listDataHeader.indexOf(header);
        int c = OperationsActivity.listDataChild.get(header).indexOf(operations.getString(child));
        operations.expListView.expandGroup(g);
        App.idle();
        operations.expListView.performItemClick(null,
                operations.expListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        App.idle();
    }

    static List<State.Booking> bookings(PosServer server) {
        return server.state.operation("1").bookings;
    }

    static void awaitBookings(PosServer server, int count) {
        App.await(() -> {
            synchronized (server.state) {
                return bookings(server).size() == count;
            }
        });
    }

    static String text(FragBookingScreen screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** Taps the article tile showing this text on the booking screen and waits until the server holds the booking. */
    static void book(PosServer server, OperationsActivity ops, String name) {
        // The count taken before the tap lets the wait spot the new booking without knowing how
        // many there were.
        int before = server.state.operation("1").bookings.size();
        Object[] r = article(ops, name);
        ListView list = (ListView) r[0];
        int pos = (Integer) r[1];
        // The tile view is built fresh from the adapter, so the tap also works for a tile scrolled
        // out of sight.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        App.await(() -> server.state.operation("1").bookings.size() > before);
        App.idle();
    }

    /** The article list and position of the tile showing this text on the booking screen. */
    static Object[] article(Activity activity, String name) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk over the window, in which views grows as it is read because each
        // ViewGroup appends its children. Every position of each ListView that has an adapter is
        // rendered and searched, and the first tile whose texts contain the name wins, so "Cola"
        // would match "Cola 0,3"; it returns null when nothing matches.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
                ListView l = (ListView) v;
                for (int p = 0; p < l.getAdapter().getCount(); p++)
                    if (text(l.getAdapter().getView(p, null, l)).contains(name)) return new Object[] {l, p};
            }
            if (v instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
        }
        return null;
    }

    /** The texts of row `position` shown in the row view that position 0 was given, as a scrolled list recycles it. */
    static List<String> recycledRow(ListView list, int position) {
        // Rendering position 0 first yields a view that is handed back as convertView, so any text
        // the adapter fails to rebind would still show row 0's value.
        View recycled = list.getAdapter().getView(0, null, list);
        return text(list.getAdapter().getView(position, recycled, list));
    }

    static List<String> text(View v) {
        // Depth-first over the view tree, collecting the text of each TextView, EditText and
        // Button included, in child order.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) out.addAll(text(((ViewGroup) v).getChildAt(c)));
        return out;
    }
}
