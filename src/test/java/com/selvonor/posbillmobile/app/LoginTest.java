/*
 * Logs in through the app helper and checks that the server holds a session for client "Tablet-1"
 * bound to workstation "Theke"; each test's server is stopped afterwards.
 */
package com.selvonor.posbillmobile.app;

import static org.junit.Assert.assertEquals;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final PosServer server = App.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void waiterLogsInOnChosenWorkstation() {
        OperationsActivity operations = App.login(server);
        assertEquals("Theke", server.state.sessions.get("Tablet-1").workstation);
    }
}
