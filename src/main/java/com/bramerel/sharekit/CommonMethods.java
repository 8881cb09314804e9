/*
 * Reports ad revenue to Firebase Analytics and bundles small app helpers: preference writes, a
 * full-screen "Loading ad" dialog, locale switching, a connectivity check and opening links. The
 * two static revenue methods feed the private logger, which posts through the analytics instance
 * held by SelfiCameraApplication. Daily_Ads_Revenue keeps a running total between impressions in
 * SelfiCameraApplication.sharedPref under "TroasCache". The instance methods share the context
 * given to the constructor, except the save helpers, which use the context passed to each call.
 * actionView calls isConnectedToInternet first and only opens the link when it returns true.
 */
package com.bramerel.sharekit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class CommonMethods {
    private Context context;
    public Dialog adDialog;

    public CommonMethods(Context context) {
        this.context = context;
    }

    // Accumulates impression revenue and reports it once the cached total reaches the threshold
    public static void Daily_Ads_Revenue(AdValue adValue) {
        SharedPreferences.Editor editor = SelfiCameraApplication.sharedPref.edit();
        // Converts micros to currency units. For example, 2500 micros becomes 0.0025; with a
        // cached 0.008 the total is 0.0105, which is at least 0.01, so 0.0105 is logged and the
        // cache is reset to 0.
        double currentImpressionRevenue = adValue.getValueMicros() / 1000000d;
        // The sum is narrowed to float because SharedPreferences stores only floats, so very small
        // amounts are rounded before they are compared or saved.
        float currentTroasCache = (float) (SelfiCameraApplication.sharedPref.getFloat("TroasCache", 0f) + currentImpressionRevenue);
        Log.e("revenue", "currentImpressionRevenue :" + currentImpressionRevenue);
        Log.e("revenue", "currentTroasCache :" + currentTroasCache);
        if (currentTroasCache >= 0.01) {
            LogTroasFirebaseAdRevenueEvent(currentTroasCache);
            editor.putFloat("TroasCache", 0.0f);
            // commit writes synchronously, so the next impression reads the updated cache.
            editor.commit();
        } else {
            editor.putFloat("TroasCache", currentTroasCache);
            editor.commit();
        }
    }

    private static void LogTroasFirebaseAdRevenueEvent(float revenue) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        bundle.putString("currency", "USD");
        firebaseLogEvents("Daily_Ads_Revenue", bundle);
    }

    /**
     * Logs every impression on its own, with no accumulation. The currency comes from the AdValue
     * and the precision type is sent as the string form of its int.
     */
    public static void Paid_Ad_Impression(AdValue adValue, String adUnitId) {
        Bundle bundle = new Bundle();
        double revenue = adValue.getValueMicros() / 1000000d;
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        Log.e("TAG", "Paid_Ad_Impression revenue: " + revenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        bundle.putString("precision", String.valueOf(adValue.getPrecisionType()));
        bundle.putString("adunitid", adUnitId);
        bundle.putString("network", "Admob");
        firebaseLogEvents("paid_ad_impression", bundle);
    }

    /**
     * SelfiCameraApplication.mFirebaseAnalytics must be set before any of these revenue methods
     * run; if it is null, this call throws NullPointerException.
     */
    private static void firebaseLogEvents(String event, Bundle bundle) {
        SelfiCameraApplication.mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * The three save helpers write to the default preferences of the given context, not to the
     * SelfiCameraApplication.sharedPref used above. apply writes asynchronously.
     */
    public void saveString(String what, String save, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(what, save);
        editor.apply();
    }

    public void saveBoolean(String what, boolean save, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(what, save);
        editor.apply();
    }

    public void saveInt(String what, int save, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(what, save);
        editor.apply();
    }


    /**
     * Does nothing if no dialog has been created yet or the dialog is already hidden.
     */
    public void dismissAdDialog() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
    }

    /**
     * Each call creates a new dialog and overwrites adDialog, so dismissAdDialog reaches only the
     * most recent one.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        adDialog = new Dialog(context, R.style.AppTheme);
        try {
            adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adDialog.setContentView(R.layout.loading_ad);
        TextView adLoadingText = adDialog.findViewById(R.id.textloading);
        adLoadingText.setText("Loading ad");
        adDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Lets the user close the loader with the back button.
        adDialog.setCancelable(true);
        adDialog.show();
    }
    /**
     * Changes the configuration of the stored context's resources, so only resources loaded after
     * this call use the new language, e.g. "fr".
     */
    public void updateLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager connect =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo[] info = connect.getAllNetworkInfo();
                if (info != null) {
                    // Returns true at the first network whose state is CONNECTED. A null manager,
                    // a null array, no connected entry or any exception gives false.
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * When offline, only a toast is shown and no intent is sent. Failures to start the activity,
     * such as having no app to handle the URL, are printed and swallowed.
     */
    public void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


}
