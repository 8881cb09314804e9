/*
 * Pulls ad and feature switches from Firebase Remote Config and copies each value into local
 * storage through CommonMethods.saveString, so other screens can read them later without waiting
 * on the network. The constructor prepares Firebase, the default preferences and a CommonMethods
 * helper. fetchRemoteConfig then applies fetch settings and XML defaults, starts one
 * fetch-and-activate, and does all its work in the completion callback. Every key read there is
 * saved under the same name it has in Remote Config. The callback runs on both success and
 * failure.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemote {
    /**
     * Log tag used only for the fetch success and failure lines; the per-key dumps at the end of
     * the callback pass the literal string "TAG" instead.
     */
    private String TAG = "ADS_CH";
    private Activity activity;




    /**
     * Writes every fetched value to local storage; it is built from the same activity that is also
     * passed to each saveString call.
     */
    private CommonMethods commonMethods;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SharedPreferences msharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The activity is the context for Firebase setup, the preferences and CommonMethods, and later
     * scopes the fetch listener.
     */
    public FirebaseRemote(Activity activity) {
        this.activity = activity;
        // Firebase has to be initialized before FirebaseRemoteConfig.getInstance below, which
        // works on the default Firebase app.
        FirebaseApp.initializeApp(this.activity);
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        editor = msharedPreferences.edit();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        commonMethods = new CommonMethods(this.activity);
    }

    /**
     * Starts one asynchronous fetch; the method returns at once, so the saved values only change
     * some time after the call, inside onComplete.
     */
    public void fetchRemoteConfig() {
        // A minimum interval of zero asks the library to go to the server on every call instead of
        // serving the cached config until an interval passes.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Values from the bundled XML defaults answer any key the server has not supplied,
        // including when the fetch fails.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Passing the activity makes this an activity-scoped listener, so it is removed if the
        // activity stops before the fetch finishes, and nothing is saved then.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when newly fetched values were activated. False when the fetch
                            // succeeded but nothing new was activated.
                            boolean updated = task.getResult();
                            Log.d(TAG, "oncomplete remote config: " + updated);
                        } else {
                            // The failure branch only logs, and control falls through to the reads
                            // below.
                            Log.e(TAG, "failed");
                        }


                        //////   Ads Enable Disable using Remote Config ////////
                        String firebaseloadingad = mFirebaseRemoteConfig.getString("loadingad");
                        // These reads run whether or not the fetch succeeded. After a failure they
                        // return the last activated values or the XML defaults, and those are
                        // saved over whatever was stored before.
                        String firebaseInterSplash = mFirebaseRemoteConfig.getString("inter_splash");
                        String firebaseNative_Start_Back = mFirebaseRemoteConfig.getString("native_start_back");

                        String firebaseNative_Language = mFirebaseRemoteConfig.getString("native_language");
                        String firebaseNative_Home = mFirebaseRemoteConfig.getString("native_home");
                        String firebaseOpenad = mFirebaseRemoteConfig.getString("open_ad");
                        String languageselection = mFirebaseRemoteConfig.getString("languageselection");
                        String crosspromoHome = mFirebaseRemoteConfig.getString("crosspromo_home");
                        String crosspromoshare = mFirebaseRemoteConfig.getString("crosspromo_share");

                        String reward_sticker = mFirebaseRemoteConfig.getString("reward_sticker");
                        //below keys for remote config

                        String inter_detailed_sticker = mFirebaseRemoteConfig.getString("inter_detailed_sticker");
                        String inter_selfi_click = mFirebaseRemoteConfig.getString("inter_selfi_click");
                        String inter_launch_screen_back = mFirebaseRemoteConfig.getString("inter_launch_screen_back");
                        String inter_preview_done = mFirebaseRemoteConfig.getString("inter_preview_done");
                        String inter_editor_back = mFirebaseRemoteConfig.getString("inter_editor_back");
                        String inter_editor_share = mFirebaseRemoteConfig.getString("inter_editor_share");
                        String inter_frame_pick = mFirebaseRemoteConfig.getString("inter_frame_pick");
                        String inter_frames_back = mFirebaseRemoteConfig.getString("inter_frames_back");
                        String inter_share_done = mFirebaseRemoteConfig.getString("inter_share_done");
                        String inter_sticker_fragment = mFirebaseRemoteConfig.getString("inter_sticker_fragment");
                        String inter_sticker_Activity = mFirebaseRemoteConfig.getString("inter_sticker_Activity");

                        String template_main_back = mFirebaseRemoteConfig.getString("template_main_back");
                        //below native keys

                        String native_share = mFirebaseRemoteConfig.getString("native_share");
                        String native_mask_download = mFirebaseRemoteConfig.getString("native_mask_download");
                        String native_launch = mFirebaseRemoteConfig.getString("native_launch");
                        String native_download_sticker = mFirebaseRemoteConfig.getString("native_download_sticker");


                        // Saved right after it is read, unlike the batch below; the result in
                        // storage is the same, since every write goes through saveString.
                        String rewarded_save_share = mFirebaseRemoteConfig.getString("rewarded_save_share");
                        commonMethods.saveString("rewarded_save_share",rewarded_save_share,activity);


                        String rate_app_mode = mFirebaseRemoteConfig.getString("rate_app_mode");
                        commonMethods.saveString("rate_app_mode",rate_app_mode,activity);




                        // The storage key is always the Remote Config key spelled exactly the
                        // same, including case (for example "inter_sticker_Activity"), so readers
                        // elsewhere must use identical strings.
                        commonMethods.saveString("native_download_sticker", native_download_sticker, activity);
                        commonMethods.saveString("native_share", native_share, activity);
                        commonMethods.saveString("native_mask_download", native_mask_download, activity);
                        commonMethods.saveString("native_launch", native_launch, activity);
                        commonMethods.saveString("reward_sticker", reward_sticker, activity);
                        commonMethods.saveString("loadingad", firebaseloadingad, activity);
                        commonMethods.saveString("open_ad", firebaseOpenad, activity);
                        commonMethods.saveString("inter_splash", firebaseInterSplash, activity);
                        commonMethods.saveString("native_start_back", firebaseNative_Start_Back, activity);

                        commonMethods.saveString("native_home", firebaseNative_Home, activity);
                        commonMethods.saveString("native_language", firebaseNative_Language, activity);
                        commonMethods.saveString("languageselection", languageselection, activity);

                        commonMethods.saveString("crosspromo_home", crosspromoHome, activity);
                        commonMethods.saveString("crosspromo_share", crosspromoshare, activity);

                        commonMethods.saveString("inter_detailed_sticker", inter_detailed_sticker, activity);
                        commonMethods.saveString("inter_selfi_click", inter_selfi_click, activity);
                        commonMethods.saveString("inter_launch_screen_back", inter_launch_screen_back, activity);
                        commonMethods.saveString("inter_preview_done", inter_preview_done, activity);
                        commonMethods.saveString("inter_editor_back", inter_editor_back, activity);
                        commonMethods.saveString("inter_editor_share", inter_editor_share, activity);
                        commonMethods.saveString("inter_frame_pick", inter_frame_pick, activity);
                        commonMethods.saveString("inter_frames_back", inter_frames_back, activity);
                        commonMethods.saveString("inter_share_done", inter_share_done, activity);
                        commonMethods.saveString("inter_sticker_fragment", inter_sticker_fragment, activity);
                        commonMethods.saveString("inter_sticker_Activity", inter_sticker_Activity, activity);
                        commonMethods.saveString("template_main_back", template_main_back, activity);


                        // Logs the values of most keys, though not all of them, at error level for
                        // inspection.
                        Log.e("TAG", "loadingad remote val: " + firebaseloadingad);
                        Log.e("TAG", "open_ad: " + firebaseOpenad);
                        Log.e("TAG", "native_home: " + firebaseNative_Home);
                        Log.e("TAG", "inter_splash: " + firebaseInterSplash);
                        Log.e("TAG", "native_language: " + firebaseNative_Language);
                        Log.e("TAG", "native_start_back: " + firebaseNative_Start_Back);
                        Log.e("TAG", "crosspromo_home: " + crosspromoHome);
                        Log.e("TAG", "crosspromo_share: " + crosspromoshare);

                        Log.e("TAG", "inter_detailed_sticker: " + inter_detailed_sticker);
                        Log.e("TAG", "inter_selfi_click: " + inter_selfi_click);
                        Log.e("TAG", "inter_launch_screen_back: " + inter_launch_screen_back);
                        Log.e("TAG", "inter_preview_done: " + inter_preview_done);
                        Log.e("TAG", "inter_editor_back: " + inter_editor_back);
                        Log.e("TAG", "inter_editor_share: " + inter_editor_share);
                        Log.e("TAG", "inter_frame_pick: " + inter_frame_pick);
                        Log.e("TAG", "inter_frames_back: " + inter_frames_back);
                        Log.e("TAG", "inter_share_done: " + inter_share_done);
                        Log.e("TAG", "inter_sticker_fragment: " + inter_sticker_fragment);
                        Log.e("TAG", "inter_sticker_Activity: " + inter_sticker_Activity);
                        Log.e("TAG", "template_main_back: " + template_main_back);


                    }

                });
    }




}
