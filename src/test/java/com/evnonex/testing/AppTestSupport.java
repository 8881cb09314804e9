package com.evnonex.testing;

import android.os.Looper;

import com.evnonex.stubserver.StandInServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the app's tests share: the stand-in server and waiting on background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        StandInServer.ensureRunning();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
