package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import io.renbeza.client.RenbezaTargetApp;
import io.renbeza.client.meta.binding.HostBinding;
import posserver.PosServer;
import renbeza.host.TerminalService;

/** Drives the app as its host would: launches the launcher and follows the started screens. */
public final class App {

    private App() {
    }

    /** Runs SplashScreen and returns the screen it routes to. */
    public static Activity start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** Starts the activity that `from` started last, as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        Activity next = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending main-thread work run, including server replies posted to it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-thread work until the condition holds (server replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Connects the fresh install to the server from the settings and returns the login
     * screen.
     */
    public static Activity connect(PosServer server) {
        Activity settings = connecting(server);
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return next(settings);
    }

    /** Types the server's address into the fresh install's settings and presses Connect. */
    public static Activity connecting(PosServer server) {
        Activity settings = start();
        ((EditText) settings.findViewById(R.id.etClientId)).setText("Tablet-1");
        ((EditText) settings.findViewById(R.id.etIpAddress)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.etPortNumber)).setText(String.valueOf(server.port()));
        settings.findViewById(R.id.connectToServer).performClick();
        return settings;
    }

    /** Connects, logs the waiter in on the first workstation and returns the operations. */
    public static OperationsActivity login(PosServer server) {
        Activity main = connect(server);
        ((EditText) main.findViewById(R.id.etPassword)).setText("1234");
        main.findViewById(R.id.login_button).performClick();
        ListView workstations = dialogView(R.id.listView);
        workstations.performItemClick(null, 0, 0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (OperationsActivity) next(main);
    }

    /** Waits for a dialog showing the view with this id and returns that view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T dialogView(int id) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * The host's part for the Renbeza client: the payment-terminal stand-in's service is found and
     * bound for the client's CONNECT action.
     */
    public static TerminalService bindTerminal() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(RenbezaTargetApp.HOST_PACKAGE, TerminalService.class.getName());
        TerminalService terminal = Robolectric.setupService(TerminalService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(HostBinding.NAMESPACE + "." + HostBinding.CONNECT));
        shadowOf(app).setComponentNameAndServiceForBindService(component, terminal.onBind(new Intent()));
        return terminal;
    }

    /** Starts the POS server stand-in on a free port of this machine. */
    public static PosServer server() {
        return new PosServer(0).start();
    }
}
