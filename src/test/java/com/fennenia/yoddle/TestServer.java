package com.fennenia.yoddle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubhost.StubNetwork;
import stubserver.StubServer;

/**
 * The shared test helper: one stub server per test class loader (Robolectric's sandbox may load
 * this class more than once; each copy starts its own server and points "stubs.server" at it),
 * the host's network setting, and waiting for the server's answer on the main looper.
 */
public class TestServer {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            StubNetwork.install();
        }
        System.setProperty("stubs.server", "127.0.0.1:" + server.port());
        return server;
    }

    /** Lets this test's requests finish and their answers run, so none reaches the next test. */
    public static void settle() {
        waitFor(() -> server().quietFor(200));
    }

    /**
     * Runs the main looper, with short sleeps for the worker threads, until the condition holds (20 s at most).
     * The condition is read under the stub server's lock, so it sees each script's changes whole.
     */
    public static void waitFor(BooleanSupplier condition) {
        StubServer store = server();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (store) {
                if (condition.getAsBoolean()) return;
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for the stub server's answer");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
