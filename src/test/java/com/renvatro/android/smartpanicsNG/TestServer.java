package com.renvatro.android.smartpanicsNG;

import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import server.SmartPanicServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server stand-in once for the whole test run, on one port, since ServiceGenerator keeps
 * the first client it builds, and stores it as the app's server like the setup form does.
 */
public final class TestServer {
    public static final int PORT = Integer.getInteger("testServerPort", 18765);
    public static final String PHONE = "1155550000";
    private static HttpServer server;

    public static void use() throws IOException {
        if (server == null) {
            try {
                server = SmartPanicServer.start(PORT, "stubs/server/seed.json");
            } catch (BindException e) {
                // Another Robolectric sandbox of this run already started it.
            }
        }
        RenvaTroApplication.getAppContext().setIpPort("http://127.0.0.1", String.valueOf(PORT), "Demo", PHONE);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }
}
