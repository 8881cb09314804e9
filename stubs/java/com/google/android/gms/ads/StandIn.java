// Stand-in for the Google Mobile Ads SDK (not served at a version with this API): no ad service is
// reached. By default no ad fills: every load ends in onAdFailedToLoad, posted to the main thread
// like the real SDK's callbacks. Only a test's own call to setFill(true) makes loads fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private static volatile boolean fill;

    private StandIn() {
    }

    /** For tests only: whether the next loads fill. */
    public static void setFill(boolean fill) {
        StandIn.fill = fill;
    }

    public static boolean fills() {
        return fill;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    /** The paid event an ad shown by the stand-in reports: 4000 micros, USD, estimated. */
    public static AdValue paidValue() {
        return new AdValue(1, "USD", 4000L);
    }
}
