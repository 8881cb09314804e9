/*
 * Tests the backup interstitial flow through a Host subclass that counts onDismissBackUpAds calls.
 * With the fill switch on, the ad is held only after the main looper idles; showing it and idling
 * dismisses it once, clears the ad and the overlap flag, and records the impression's revenue. The
 * switch is turned off after each test.
 */
package com.bramerel.sharekit;

import android.os.Looper;

import com.google.android.gms.ads.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitiaAdBackUpTest {

    public static class Host extends InterstitiaAdBackUp {
        /**
         * Counts dismissals so the tests can check the host is continued once per shown ad.
         */
        int dismissed;

        @Override
        public void onDismissBackUpAds() {
            dismissed++;
        }
    }

    @After
    public void noFill() {
        StandIn.setFill(false);
    }

    @Test
    public void aFilledAdIsShownOnceAndItsDismissalContinuesTheHost() {
        StandIn.setFill(true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.loadBackupInterstitialAd("unit-backup");
        // The load is asynchronous, so right after the call no ad is held yet.
        assertNull(host.getmInterstitialAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getmInterstitialAd());

        host.showBackupInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.dismissed);
        assertNull(host.getmInterstitialAd());
        assertFalse(SelfiCameraApplication.adOverlap);
        // The paid impression went into the revenue cache.
        assertEquals(0.004f, SelfiCameraApplication.sharedPref.getFloat("TroasCache", 0f), 1e-6);

        // A second show finds no ad, so the count stays at 1.
        host.showBackupInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.dismissed);
    }

    @Test
    public void afterAFailedLoadNothingIsShown() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.loadBackupInterstitialAd("unit-backup");
        shadowOf(Looper.getMainLooper()).idle();
        // Without fill the load fails and leaves no ad.
        assertNull(host.getmInterstitialAd());
        host.showBackupInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.dismissed);
    }
}
