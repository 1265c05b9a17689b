package com.app.arteills;

import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import arteills.backend.Backend;

/** Starts the backend stand-in once for the test JVM, outside Robolectric's sandbox, unless one already listens. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // A connection that opens means a backend already listens on port 3801, so a second one is
        // never started.
        try (Socket ignored = new Socket("127.0.0.1", 3801)) {
            return;
        } catch (java.io.IOException notRunning) {
            Backend.start();
        }
    }
}
