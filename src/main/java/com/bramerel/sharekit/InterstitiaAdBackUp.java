/*
 * Base activity that loads and shows one backup interstitial ad through Google Mobile Ads. A
 * subclass calls loadBackupInterstitialAd with an ad unit id, later calls showBackupInterstitial,
 * and gets onDismissBackUpAds once the ad is dismissed or fails to show. While the ad is on
 * screen, the shared SelfiCameraApplication.adOverlap flag is true. Paid impressions are reported
 * through CommonMethods.
 */
package com.bramerel.sharekit;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class InterstitiaAdBackUp extends AppCompatActivity {

    /**
     * Holds the loaded ad from onAdLoaded until it is dismissed or fails to show or load; null
     * means no ad is ready.
     */
    InterstitialAd mInterstitialAd;
    private static final String TAG = "BackUp";
    InterstitialAllAdsBackup mOnInterBackUpListener;

    /**
     * Loading is asynchronous, so calling showBackupInterstitial right after this does nothing
     * until onAdLoaded has stored the ad.
     */
    public void loadBackupInterstitialAd(String adID) {

        Log.e("BackUp", "loadbackup inside");
        AdRequest adRequest = new AdRequest.Builder().build();
        CommonMethods commonMethods=new CommonMethods(this);

        InterstitialAd.load(this, adID, adRequest,

                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.e("BackUp", "backup ad loaded" +adID);

                        mInterstitialAd = interstitialAd;

                        // Each paid impression is passed to CommonMethods twice: once with the ad
                        // unit id, once for the daily revenue total.
                        mInterstitialAd.setOnPaidEventListener(adValue -> {

                            commonMethods.Paid_Ad_Impression(adValue,adID);
                            commonMethods.Daily_Ads_Revenue(adValue);


                        });

                        Log.d("BackUp", "The Backup ad was loaded.");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // Clearing the flag and the reference before the hook lets the
                                // subclass start a new load from onDismissBackUpAds.
                                SelfiCameraApplication.adOverlap=false;
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;
                                onDismissBackUpAds();
                                Log.e("BackUp", "The Backup ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                SelfiCameraApplication.adOverlap=false;
                                // Called when fullscreen content failed to show.
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;
                                onDismissBackUpAds();
                                Log.e("BackUp", "The Backup ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                // adOverlap is set only here and cleared in the dismiss,
                                // show-failure and load-failure callbacks.
                                SelfiCameraApplication.adOverlap=true;
                                Log.e("BackUp", "The Backup ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load does not call onDismissBackUpAds, so a subclass waiting on
                        // that hook to continue gets no signal in this case.
                        SelfiCameraApplication.adOverlap=false;
                        Log.e("BackUp", loadAdError.getMessage());
                        // Code to be executed when an ad request fails.
                        mInterstitialAd = null;
                        Log.e("BackUp", "The Backup ad -  onAdFailedToLoad.");

                    }
                });

    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Mobile Ads SDK setup when the activity is created; the completion callback is
        // empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Does nothing when no ad is loaded, so callers that need to go on anyway must check
     * getmInterstitialAd for null.
     */
    public void showBackupInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(InterstitiaAdBackUp.this);
        }
    }

    /**
     * Subclass hook, called after the backup ad is dismissed or fails to show, once the stored ad
     * has been cleared.
     */
    public abstract void onDismissBackUpAds();

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public interface InterstitialAllAdsBackup {
        void onBackUpadsDismissListener();

    }

    /**
     * Stores the listener in mOnInterBackUpListener; this class does not call it itself.
     */
    public void setOnEventListener(InterstitialAllAdsBackup mOnInterBackUpListener) {
        this.mOnInterBackUpListener = mOnInterBackUpListener;

    }
}
