/*
 * Compares the package named in a received broadcast with the package name stored in the
 * cross-promotion preferences. On a match it logs a Firebase Analytics select_content event for
 * that package.
 */
package com.evnonex.selfie_camera.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports, like the promotion dialog's tap, when the app that a promotion notification offered
 * (stored as appPackageNameFromFCM) gets installed.
 */
public class AppInstalledReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without data there is no package to compare.
        if (intent.getData() == null) {
            return;
        }
        // For a package: Uri the scheme-specific part is the package name.
        String installed = intent.getData().getSchemeSpecificPart();
        String promoted = context.getSharedPreferences(AppUtilsSelfieCamera.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        // A missing stored name never matches, so nothing is logged until a promotion has saved
        // one.
        if (installed != null && installed.equals(promoted)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            SelfiCameraApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }
}
