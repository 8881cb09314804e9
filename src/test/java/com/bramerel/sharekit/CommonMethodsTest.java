/*
 * Robolectric tests for the shared helper class: revenue reporting, the loading-ad dialog, locale
 * switching and opening links. The application's static analytics field is swapped for a Mockito
 * mock before each test and restored after, so logged events can be captured and the real instance
 * is not left replaced for other tests. Revenue tests read the running total from the
 * application's shared preferences under TroasCache.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodsTest {
    private FirebaseAnalytics analytics;
    private FirebaseAnalytics realAnalytics;
    private Activity activity;

    @Before
    public void setUp() {
        realAnalytics = SelfiCameraApplication.mFirebaseAnalytics;
        analytics = mock(FirebaseAnalytics.class);
        SelfiCameraApplication.mFirebaseAnalytics = analytics;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SelfiCameraApplication.mFirebaseAnalytics = realAnalytics;
    }

    private float troasCache() {
        // -1 stands for no stored value, telling a missing cache apart from one reset to 0.
        return SelfiCameraApplication.sharedPref.getFloat("TroasCache", -1f);
    }

    @Test
    public void smallImpressionsAreCachedUntilTheTotalReachesOneCentThenReportedAndReset() {
        // Precision 1, currency EUR and 4000 micros, which is 0.004 per impression.
        AdValue impression = new AdValue(1, "EUR", 4000L);
        CommonMethods.Daily_Ads_Revenue(impression);
        assertEquals(0.004f, troasCache(), 1e-6);
        CommonMethods.Daily_Ads_Revenue(impression);
        assertEquals(0.008f, troasCache(), 1e-6);
        verify(analytics, never()).logEvent(anyString(), any());

        // The third impression lifts the total to 0.012, at least one cent, so it is logged and
        // the cache is zeroed.
        CommonMethods.Daily_Ads_Revenue(impression);
        ArgumentCaptor<Bundle> reported = ArgumentCaptor.forClass(Bundle.class);
        verify(analytics).logEvent(eq("Daily_Ads_Revenue"), reported.capture());
        assertEquals(0.012, reported.getValue().getDouble(FirebaseAnalytics.Param.VALUE), 1e-6);
        // The daily total is logged as USD even though the impressions were in EUR.
        assertEquals("USD", reported.getValue().getString("currency"));
        assertEquals(0f, troasCache(), 0f);
    }

    @Test
    public void paidImpressionReportsValueCurrencyPrecisionAndUnit() {
        // 1,500,000 micros is 1.5; precision 2 and the ad unit go along as strings.
        CommonMethods.Paid_Ad_Impression(new AdValue(2, "EUR", 1500000L), "unit-7");
        ArgumentCaptor<Bundle> reported = ArgumentCaptor.forClass(Bundle.class);
        verify(analytics).logEvent(eq("paid_ad_impression"), reported.capture());
        Bundle b = reported.getValue();
        assertEquals(1.5, b.getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertEquals("EUR", b.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("2", b.getString("precision"));
        assertEquals("unit-7", b.getString("adunitid"));
    }

    @Test
    public void loadingAdDialogShowsItsTextAndIsDismissed() {
        // The dialog is found through ShadowDialog as the latest one shown, and its text view id
        // comes from the selfie camera module's resources.
        CommonMethods methods = new CommonMethods(activity);
        methods.showLoadingAdDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading ad", ((TextView) dialog.findViewById(com.evnonex.selfie_camera.R.id.textloading)).getText().toString());
        methods.dismissAdDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateLocaleChangesTheContextsLanguage() {
        new CommonMethods(activity).updateLocale("fr");
        // Reads the language back from the activity's own configuration, so the change must reach
        // that context's resources.
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void actionViewOpensTheLinkOnlyWhenConnected() {
        CommonMethods methods = new CommonMethods(activity);
        // Robolectric starts with a connected network, so this first check is expected to pass.
        assertTrue(methods.isConnectedToInternet());
        methods.actionView("https://example.org/app");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/app", opened.getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks each network the shadow knows as disconnected, which makes the check false and the
        // link open refused with a toast.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(methods.isConnectedToInternet());
        methods.actionView("https://example.org/app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
