/*
 * Wraps one ad unit. load builds an AdLoader for unitId and passes the loaded NativeAd to a
 * callback. show inflates ad_unified, wires its headline, body, call-to-action, icon and media
 * views, and replaces the target's children with it. refreshAd shows straight into the container,
 * and refreshAd_Lang lets a backup request fill the container only while no ad is there.
 * refreshAd_dialog keeps the ad in loadedAd for displayAdmobAdOnLoad_Dialog to show later. Loads
 * finish asynchronously, and a failed load is only logged.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads one native ad and shows it in a container as an ad_unified view. With no fill the container
 * is left as it was.
 */
public class AdmobAds {
    private static final String TAG = "AdmobAds";
    private final Context context;
    private final LinearLayout container;
    private final String unitId;
    // The ad a dialog shows later (refreshAd_dialog / displayAdmobAdOnLoad_Dialog).
    private NativeAd loadedAd;

    public AdmobAds(Context context, LinearLayout container, String unitId) {
        this.context = context;
        this.container = container;
        this.unitId = unitId;
    }

    public AdmobAds(Context context, String unitId) {
        // For the dialog path only (refreshAd_dialog and displayAdmobAdOnLoad_Dialog), since the
        // other loaders write into container.
        this(context, null, unitId);
    }

    public void refreshAd() {
        load(ad -> show(ad, container));
    }

    /**
     * "original" and "backup" requests fill the same container; the backup's ad goes in only while
     * the container holds no ad yet.
     */
    public void refreshAd_Lang(String type) {
        load(ad -> {
            // If the backup arrives after the original, the first child is already a NativeAdView
            // and the backup is dropped. If it arrives first it is shown, and a later original
            // replaces it.
            if (!"backup".equals(type) || !(container.getChildAt(0) instanceof NativeAdView)) {
                show(ad, container);
            }
        });
    }

    /**
     * Loads an ad for a dialog if none is loaded yet; true when one is ready to display.
     */
    public boolean refreshAd_dialog() {
        if (loadedAd == null) {
            // Calls made before the first load completes each start another load, and the last ad
            // to arrive is kept.
            load(ad -> loadedAd = ad);
        }
        // The first call returns false because the load it starts completes later; a later call
        // returns true once the callback has stored the ad.
        return loadedAd != null;
    }

    public void displayAdmobAdOnLoad_Dialog(LinearLayout dialogContainer) {
        if (loadedAd != null) {
            show(loadedAd, dialogContainer);
        }
    }

    private void load(NativeAd.OnNativeAdLoadedListener onLoaded) {
        new AdLoader.Builder(context, unitId)
                .forNativeAd(onLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "native ad " + unitId + ": " + loadAdError.getMessage());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void show(NativeAd ad, LinearLayout target) {
        // Inflating against the target without attaching gives the view the target's layout
        // params; it is added below.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, target, false);
        adView.setMediaView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        // An ad may have no icon; then the icon view is hidden rather than left empty.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        // Closing empties and hides the target; a later show makes it visible again.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(v -> {
            target.removeAllViews();
            target.setVisibility(View.GONE);
        });
        // The asset views are registered and filled before setNativeAd, so the ad is attached to
        // the views that display it.
        adView.setNativeAd(ad);
        target.removeAllViews();
        target.addView(adView);
        target.setVisibility(View.VISIBLE);
    }
}
