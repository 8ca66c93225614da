/*
 * Gives every test that extends it a freshly started ReplacementServer, stopped after the test,
 * and a waitUntil that blocks until some asynchronous work has answered.
 */
package com.eldevik.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** Base for tests that talk to the replacement server: starts it around each test. */
public abstract class ServerTest {
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers on the main looper). */
    public static void waitUntil(BooleanSupplier done) {
        // Polls every 10 ms for up to 5 s. A condition that is still false after that, or an
        // interrupted sleep, fails with an AssertionError instead of hanging the run.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Draining the main looper after each sleep lets posted callbacks such as Volley
            // answers run; without it the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
