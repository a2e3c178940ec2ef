/*
 * The login button rejects an empty password locally with a toast. A non-empty password is
 * rejected only after a workstation is picked and the server answers. Neither path may start an
 * activity or leave a session on the server.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/** Log in: the password checks before and at the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void emptyOrWrongPasswordKeepsLoginScreen() {
        Activity main = App.connect(server);
        main.findViewById(R.id.login_button).performClick();
        assertEquals(main.getString(R.string.enterPasseord), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.etPassword)).setText("9999");
        main.findViewById(R.id.login_button).performClick();
        ListView workstations = App.dialogView(R.id.listView);
        // Picking row 1 of the workstation dialog sends the login; the await holds until the
        // server's refusal arrives as a toast.
        workstations.performItemClick(null, 1, 1);
        App.await(() -> "Falsches Passwort".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(server.state.sessions.isEmpty());
    }
}
