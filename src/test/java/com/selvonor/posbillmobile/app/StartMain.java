package com.selvonor.posbillmobile.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs StartRun under Robolectric in its own JVM (`mvn test-compile exec:exec`). */
public final class StartMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
        }
        // Robolectric's sandbox keeps a non-daemon main thread alive: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
