package com.bramerel.sharekit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The share kit's application base: the app-wide state that sharekit reads. The app's own
 * Application (CreateSDKApplication) extends it, so starting the app sets these.
 */
public class SelfiCameraApplication extends MultiDexApplication {

    // True while a full-screen ad is on screen.
    public static boolean adOverlap = false;
    // Holds the running ad revenue total (TroasCache) between impressions.
    public static SharedPreferences sharedPref;
    public static FirebaseAnalytics mFirebaseAnalytics;
    // Base URL of the app's server (the server_url setting).
    public static String serverUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        serverUrl = getString(R.string.server_url);
    }
}
