package com.alberex.lepai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.server.LepaiServer;

/** Starts the stand-in server once and points the app's two hosts at it. */
public abstract class AppTest {

    protected static LepaiServer server;

    static {
        try {
            server = LepaiServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("lepai.api.domain", "127.0.0.1:" + server.port());
        System.setProperty("lepai.update.url", "http://127.0.0.1:" + server.port() + "/app/android/GA/latest");
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
