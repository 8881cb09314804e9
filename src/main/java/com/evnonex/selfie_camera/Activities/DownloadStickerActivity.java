/*
 * Screen that shows a timed download progress for a sticker and optionally a native ad. A
 * background thread steps a counter from 1 to 100, one step per 50 ms, and posts each value to the
 * main-thread handler. When done it shows "Done", sets RESULT_OK and makes the progress text
 * tappable to finish. The cancel button finishes at any time, leaving whatever result has been
 * set. The ad is requested only when the default preference "native_download_sticker" is "1", and
 * populateUnifiedNativeAdView binds a loaded ad's assets into its view, sizing the media to a
 * third of the screen height.
 */
package com.evnonex.selfie_camera.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.evnonex.selfie_camera.R;
import com.bramerel.sharekit.AdmobAds;

public class DownloadStickerActivity extends AppCompatActivity {

    private Context mContext;
    private LinearLayout nativeAdContainer;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private TextView tvDownloadProgress, tvDownloadStatus;
    private AdmobAds admobAdsObject = null;
    /**
     * Static, so the last created instance's screen size is shared by all instances.
     */
    private static int width;
    private static int height;
    private LinearLayout adView;
    FrameLayout frameLayout;
    LinearLayout layoutContainer;
    /**
     * Written by the worker thread and read inside posted runnables when they run, so a shown
     * value can be ahead of the step that posted it.
     */
    private int progressStatus = 0;
    /**
     * Created during activity construction on the main thread, so its posts run on the UI thread,
     * where views may be touched.
     */
    private Handler handler = new Handler();
    private boolean adloaded = false;

    private void showDownloadProgress() {
        new Thread(new Runnable() {
            public void run() {
                // Advance the progress bar from 0 to 100
                while (progressStatus < 100) {
                    progressStatus += 1;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt only skips the remaining sleep; the loop keeps counting.
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressStatus);

                            tvDownloadProgress.setText(progressStatus + " %");
                        }
                    });
                }
                // Posted to the same handler after the last progress post, so it runs after them
                // and "Done" is never overwritten.
                handler.post(new Runnable() {
                    public void run() {

                        tvDownloadStatus.setText("Downloded");
                        tvDownloadProgress.setText("Done");
                        // Only now does tapping the text have any effect.
                        tvDownloadProgress.setClickable(true);
                        setResult(RESULT_OK);
                    }
                });
            }
        }).start();
    }


    // Admob Native Ad loader
    public void initAdMobNative() {
        layoutContainer = findViewById(R.id.layoutContainer);
        // The helper loads into layoutContainer; refreshAd starts the request.
        admobAdsObject = new AdmobAds(mContext, layoutContainer, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        admobAdsObject.refreshAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_sticker);


        mContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        ImageButton showShareScreen = findViewById(R.id.sticker_download_cancel);
        showShareScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDownloadProgress = findViewById(R.id.sticker_download_progress);
        // Disabled until the worker marks completion.
        tvDownloadProgress.setClickable(false);
        tvDownloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the exact text the worker sets, so taps during progress do nothing.
                if (tvDownloadProgress.getText().toString().equals("Done")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        tvDownloadStatus = findViewById(R.id.sticker_download_status);
        tvDownloadStatus.setText("Downloading");

        nativeAdContainer = findViewById(R.id.layoutContainer);
        progressBar = findViewById(R.id.download_progress_bar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        Log.e("native_download_sticker",""+    sharedPreferences.getString("native_download_sticker", "1"));
        // The default "1" shows the ad when the preference was never set; the value is stored as a
        // string.
        if (sharedPreferences.getString("native_download_sticker", "1").equals("1")) {
            initAdMobNative();
        }
        // Started last, after every view the posted runnables use has been bound.
        showDownloadProgress();

    }

    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // The lifecycle callback only defers to the default onVideoEnd.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        //Get screen size and set media view height

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // Local height shadows the static field. Example: 1920 px gives a media height of 640.
        int height = displayMetrics.heightPixels;


        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (height / 3.0f);
        mediaView.setLayoutParams(layoutParams);


        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // INVISIBLE keeps the close button's space in the layout but hides it here.
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Icons are optional in native ads, so the view is removed from layout when one is absent.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is assigned and filled, so the SDK registers them with
        // this ad.
        adView.setNativeAd(nativeAd);

    }

}
