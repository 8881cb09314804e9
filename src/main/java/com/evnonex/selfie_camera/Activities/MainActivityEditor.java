/*
 * Runs the app's launch screen. It gathers ad consent, shows a one-time terms dialog, loads a
 * splash interstitial alongside a backup, then reveals a one-time language list before the Start
 * button opens LaunchActivity. Control runs from onCreate through the consent callbacks to
 * initializeMobileAdsSdk, loadAdsWithTimer and initlayout. After that, the primary ad callbacks,
 * the backup ad callbacks, interstitalAdCallBack and a CountDownTimer race to decide when
 * showLanguage runs. They coordinate through shared fields (countdownStart,
 * originalAdloaded_failed, getInter2Adresult, inter1failed_adloded2Late, loadingdialog) and the
 * "privacy_start_clicked" preference. String flags read from default SharedPreferences choose
 * which branches run; the screen also schedules a daily alarm, handles promotional push extras and
 * shows an exit dialog on Back.
 */
package com.evnonex.selfie_camera.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evnonex.nativead.AdUtils;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.adapter.LanguageAdapter;
import com.evnonex.selfie_camera.adapter.ListPopupWindowAdapter;
import com.evnonex.selfie_camera.api.RetroClient;
import com.evnonex.selfie_camera.crosspromotion.VersionList;
import com.evnonex.selfie_camera.fcm.AppInstalledReciever;
import com.evnonex.selfie_camera.notification.NotificationAlarmReceiver;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.evnonex.selfie_camera.utils.CrossPromotion;
import com.evnonex.selfie_camera.utils.InterstitalAdCallBack;
import com.evnonex.selfie_camera.utils.Menuitems;
import com.bramerel.sharekit.AdmobAds;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.FirebaseRemote;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityEditor extends Activity implements View.OnClickListener {
    Display display;
    /**
     * getInter2Adresult stays null until the backup interstitial request finishes, then holds
     * "inter2AdLoaded" or "inter2AdFailed"; interstitalAdCallBack reads it to decide whether the
     * backup can be shown right away.
     */
    String getInter2Adresult, getInter1AdResult;
    private int height;
    private int width;
    private Context context;
    /**
     * Set to true once the primary interstitial request has finished, whether it loaded or failed;
     * the backup's failure handler moves on to the language step only when this is already true.
     */
    boolean originalAdloaded_failed;
    private RelativeLayout adLoadingLayout;
    /**
     * Raised when the primary ad failed while the backup was still loading, so the backup's
     * onAdLoaded shows the backup as soon as it arrives instead of waiting to be asked.
     */
    boolean inter1failed_adloded2Late = false;
    CountDownTimer countDownTimer;
    RadioButton lastbtn = null;
    private CommonMethods commonMethods;
    private boolean IsClicked = false;
    boolean showLangDialoOnce;
    private String interSplash;
    private String languageToLoad;
    private SharedPreferences preferences;
    private static final String READ_MEDIA_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery = 100;
    private Toolbar toolbarView;
    private AdmobAds exitAdmobAds;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CrossPromotion crossPromoMain;
    private RecyclerView recycler_view_crosspromtionl;
    SharedPreferences notificationprefs;
    private ImageView menubutn;
    private LinearLayout nativeAdContainercross, nativeAdContainerlang;
    String TAG = "com.evnonex.photo";
    String appPackageNameFromFCM = null;
    String appPackageUrlFromFCM = null;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it stays null when onCreate
     * finishes early because the activity is not the task root.
     */
    AppInstalledReciever br = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdmobAds admobAdsObject = null;
    private InterstitialAd interstitial;
    /**
     * Holds the loaded backup interstitial; it is null before the backup loads and is set back to
     * null when the backup request fails.
     */
    InterstitialAd interAd1FailedShowOther;
    private AlertDialog termsconditionalertDialog;
    ImageView start;
    private ImageView donelang;
    private Dialog loadingdialog;
    /**
     * Polled by the countdown on every tick: once an ad path sets it to true, the timer cancels
     * itself so its onFinish does not also call showLanguage. show2InterstitialAd and onFinish set
     * it back to false.
     */
    public boolean countdownStart=false;

    private LinearLayout langLay;
    Toolbar toolbar;
    private FirebaseRemote remoteConifg;
    InterstitalAdCallBack interstitalAdCallBack;
    /**
     * Guards initializeMobileAdsSdk, which can be reached from several consent callbacks as well
     * as the direct canRequestAds() check in onCreate.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    public ConsentInformation consentInformation;
    private String nativelanguage;
    private boolean langScreenShown;
    String appopenad;

    /**
     * Becomes true only when the countdown runs its full length without being cancelled.
     */
    public boolean countDownFinished = false;

    /**
     * Chooses the splash path from the "inter_splash" flag, which defaults to "1". "1" starts the
     * primary and backup interstitial requests together and starts the fallback countdown. "0"
     * hides the loading layout and goes straight to the language step. Any other value matches no
     * case, so the loading layout is left as it is.
     */
    private void initlayout() {
        appopenad = preferences.getString("inter_splash", "1");
        Log.e("TAG", "interSplash: " + interSplash);
        switch (appopenad) {
            case "1":
                setAdmodAds("InterstitialAd");
                // The backup is requested at the same time as the primary rather than after the
                // primary fails, so it may already be loaded when interstitalAdCallBack needs it.
                setBackupAdmodAds("Inter1_Fails_ShowInter2", AdUtils.Inter_splash_backup);
                startTimer();
                break;

            case "0":
                adLoadingLayout.setVisibility(View.GONE);
                showLanguage();
                break;

        }
    }
    /**
     * Fetches two version numbers through Retrofit and stores them in the private "user"
     * preferences file. The fetch is asynchronous, and a failure only logs a warning, leaving any
     * earlier stored values in place.
     */
    private void LoadVersionFirebase() {
        Call<VersionList> call = RetroClient.getApiService().getVersion();
        call.enqueue(new Callback <VersionList>() {
            @Override
            public void onResponse(Call <VersionList> call, Response<VersionList> response) {
                // Retrofit returns a null body for unsuccessful HTTP responses, so nothing is
                // written in that case.
                if (response.body() == null) {
                    return;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("fbPhotVersion", response.body().getPhotoVersion());
                editor.putInt("fbhealthwVersion", response.body().getHealthwVersion());
                // commit() writes synchronously, so both values are on disk together before the
                // log line runs.
                editor.commit();
                Log.w("AppVersion","fbPhotVersion: "+response.body().getPhotoVersion()+" fbhealthwVersion: "+response.body().getHealthwVersion());
            }

            @Override
            public void onFailure(Call <VersionList> call, Throwable t) {
                Log.w("AppVersion","Firebase Version Failure");
            }
        });
    }
    private void initializeMobileAdsSdk() {
        Log.e("TAGGDP", " initializeMobileAdsSdk");

        // Only the first caller gets past this. It is reached from the consent callbacks, their
        // error paths included, and from the canRequestAds() check later in onCreate, and a later
        // caller returns here without loading ads again.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.e("TAGGDP", " getAndSet");
            Log.d("CHECKTAG", "onCreate: LOADS AD CAALED3");
            return;
        }
        // The SDK initialization is started before loadAdsWithTimer issues any native or
        // interstitial requests.
        MobileAds.initialize(MainActivityEditor.this);

        Log.e("TAGGDP", " load Ads");
        Log.d("CHECKTAG", "onCreate: LOADS AD CAALED4");



        loadAdsWithTimer();

    }


    /**
     * Sets up the launch screen. The consent request is started first, and its callbacks drive the
     * ad flow through initializeMobileAdsSdk. After that, the method builds the cross-promotion or
     * full-screen header and the overflow menu, handles push extras, schedules the first-launch
     * alarm and notification request, and registers the package-install receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConifg= new FirebaseRemote(this);
        // Remote config fetching and setContentView run before the task-root check below, so they
        // happen even when this instance immediately finishes.
        remoteConifg.fetchRemoteConfig();
        setContentView(R.layout.launch_activity);

        // When this activity is started on top of an existing task instead of as its root, it
        // finishes at once and skips everything below, including the consent flow and receiver
        // registration.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        context = this;
        commonMethods = new CommonMethods(this);
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        toolbar = findViewById(R.id.toolbar);

        notificationprefs = PreferenceManager.getDefaultSharedPreferences(context);

        display = getWindowManager().getDefaultDisplay();

        // The raw display size in pixels; width later sizes the overflow popup to half the screen
        // and the push-promotion image.
        width = display.getWidth();
        height = display.getHeight();
        interSplash = preferences.getString("inter_splash", "1");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        start = findViewById(R.id.btnStart);
        start.setOnClickListener(this);


        // The shared application flag is raised here while consent is being gathered;
        // loadAdsWithTimer lowers it again once ads begin loading.
        SelfiCameraApplication.adOverlap = true;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update runs asynchronously. Its success callback shows the consent form only if one
        // is required, and both that form's completion callback and the failure callback lead into
        // initializeMobileAdsSdk.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    Log.e("TAGGDP", UserMessagingPlatform.getConsentInformation(MainActivityEditor.this) + " infor");
                    Log.e("TAGGDP", consentInformation.getConsentStatus() + " consentstatus");
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            MainActivityEditor.this,
                            formError -> {
                                // Both this error path and the canRequestAds() block below go
                                // through initializeMobileAdsSdk(), so the ads load only once.
                                if (formError != null) {
                                    Log.e("TAGGDP", "error making");
                                    // Consent gathering failed.
                                    Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                    Log.d("CHECKTAG", "onCreate: LOADS AD CAALED1");
                                    initializeMobileAdsSdk();

                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    Log.e("TAGGDP", "error making initializeMobileAdsSdk1");
                                    initializeMobileAdsSdk();
                                }
                            }
                    );

                },

                formError -> {
                    Log.e("TAGGDP", "error making updatefailure");

                    // Consent gathering failed.
                    Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    Log.d("CHECKTAG", "onCreate: LOADS AD CAALED2");


                    initializeMobileAdsSdk();
                }
        );

// Check if you can initialize the Google Mobile Ads SDK in parallel
// while checking for new consent information. Consent obtained in
// the previous session can be used to request ads.

        // Initialize the Google Mobile Ads SDK.
        if (consentInformation.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk2");

            initializeMobileAdsSdk();
        }

        // Receives the primary ad's failure. If the backup already loaded, it is shown at once. If
        // the backup is still pending (result null), inter1failed_adloded2Late is raised so the
        // backup's onAdLoaded shows it later. If the backup already failed ("inter2AdFailed"), no
        // case matches here, and either the backup failure handler or the countdown moves on to
        // the language step.
        interstitalAdCallBack = new InterstitalAdCallBack() {
            @Override
            public void setResultInterAd(String result) {
                switch (result) {
                    case "onInter1AdFailed":
                        Log.e("TAG", "setResultInterAd " + result + getInter2Adresult);
                        if (getInter2Adresult != null) {
                            switch (getInter2Adresult) {
                                case "inter2AdLoaded":
                                    if (interAd1FailedShowOther != null) {
                                        Log.e("TAG", "setResultInterAd if: " + getInter2Adresult);
                                        show2InterstitialAd(interAd1FailedShowOther);
                                    } else {
                                        Log.e("TAG", "setResultInterAd else: " + getInter2Adresult);
                                        // With a loaded result but no backup ad object, the splash
                                        // ad is abandoned: the countdown is told to stop and the
                                        // language step runs directly.
                                        countdownStart = true;
                                        showLanguage();
                                        adLoadingLayout.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                        } else {
                            inter1failed_adloded2Late = true;
                            Log.e("TAG", "setResultInterAd else main: " + getInter2Adresult);
                        }

                        break;
                }
            }
        };


        LoadVersionFirebase();
        // The cross-promotion list is shown only when "crosspromo_home" is "1"; the default "0"
        // takes the full-screen background branch.
        String cross_promo = preferences.getString("crosspromo_home", "0");
        recycler_view_crosspromtionl = findViewById(R.id.recycler_view_crosspromtion);
        appBarLayout = findViewById(R.id.appBarLayout);
        collapsingToolbarLayout = findViewById(R.id.collapsingLayout);
        toolbarView = findViewById(R.id.toolbar);

        if (cross_promo.equals("1")) {
            crossPromoMain = new CrossPromotion(context);
            crossPromoMain.crossPromotion();
        } else {
            recycler_view_crosspromtionl.setVisibility(View.GONE);
            collapsingToolbarLayout.setBackgroundResource(R.drawable.firstscreenbg);
            ViewGroup.LayoutParams toolbarParams = collapsingToolbarLayout.getLayoutParams();
            // Stretches the collapsing header to the full screen height in pixels, for example
            // 2340 on a 1080 by 2340 display, so the background image fills the screen.
            toolbarParams.height = context.getResources().getDisplayMetrics().heightPixels;
            collapsingToolbarLayout.setLayoutParams(toolbarParams);
            collapsingToolbarLayout.setTitleEnabled(false);
            toolbarView.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // A fresh Behavior is installed so a drag callback can be attached; canDrag returning
            // false stops the user from collapsing the stretched header by dragging it.
            layoutParams.setBehavior(new AppBarLayout.Behavior());
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }


        menubutn = findViewById(R.id.menubutton);
        // The popup is anchored to the menu button on each click, and its width is half the
        // display width, for example 540 px on a 1080 px wide screen.
        final ListPopupWindow popupMenuButton = new ListPopupWindow(getApplicationContext());
        popupMenuButton.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_toolabr)));
        popupMenuButton.setWidth(width / 2);
        popupMenuButton.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        List<Menuitems> Menuitems = new ArrayList<>();

        Menuitems.add(new Menuitems("Privacy Policy", R.drawable.privacy));
        Menuitems.add(new Menuitems("Terms & Conditions", R.drawable.termsncond));

        final ListAdapter adapter = new ListPopupWindowAdapter(this, Menuitems);

        menubutn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuButton.setAnchorView(view);
                popupMenuButton.setAdapter(adapter);
                popupMenuButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (popupMenuButton != null && popupMenuButton.isShowing()) {
                            popupMenuButton.dismiss();
                        }
                        // Position 0 is the privacy policy and position 1 the terms page, matching
                        // the order in which the two Menuitems were added above.
                        switch (position) {
                            case 0:
                                PackageManager packageManager = getPackageManager();
                                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/p/privacy-policy.html"));
                                // The browser check happens before startActivity, so a device with
                                // no handler gets a toast instead of an exception; the catch still
                                // covers a handler that disappears in between.
                                List<ResolveInfo> acts = packageManager.queryIntentActivities(browserIntent, 0);

                                try {
                                    if (acts.size() > 0) {
                                        startActivity(browserIntent);
                                    } else {
                                        Toast.makeText(MainActivityEditor.this, "No web browser found on your device.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 1:
                                PackageManager termsPackageManager = getPackageManager();
                                final Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/p/terms-and-condtions.html"));
                                List<ResolveInfo> termsActivities = termsPackageManager.queryIntentActivities(termsIntent, 0);
                                try {
                                    if (termsActivities.size() > 0) {
                                        startActivity(termsIntent);
                                    } else {
                                        Toast.makeText(MainActivityEditor.this, "No web browser found on your device.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
                popupMenuButton.show();
            }
        });



        // Reads promotional push extras from the launch intent, and may open the promotion dialog
        // before the splash flow finishes.
        fcmNotificationProccessing();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // "first_time" is false only on the first launch; writing true before scheduling means the
        // daily alarm and the notification permission request happen once per install, unless app
        // data is cleared.
        if (!preferences.getBoolean("first_time", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_time", true);
            editor.apply();
            setAlarm();
            // The daily reminder is a notification, which Android 13+ posts only with permission.
            reqestPermissions();
        }


        // Listens for package-added and package-install broadcasts; the "package" data scheme is
        // required because those broadcasts carry a package: URI.
        br = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(br, filter);
    }

    /**
     * Runs once, after the Mobile Ads SDK starts. On first launch it shows the terms dialog, whose
     * accept button later calls initlayout. On later launches it shows the loading layout and
     * calls initlayout directly. It then starts whichever native ads the preference flags enable.
     */
    private void loadAdsWithTimer() {

        SelfiCameraApplication.adOverlap = false;

        // "termsncondonce" defaults to true and is set to false only by the terms dialog's accept
        // button, so the dialog keeps appearing on each launch until it is accepted.
        boolean showdialogtermscond = preferences.getBoolean("termsncondonce", true);
        if (showdialogtermscond) {
            callTermsAndCondtition();
        } else {
            adLoadingLayout.setVisibility(View.VISIBLE);
            initlayout();
        }
        //Initialize admob ads
        String showadmobads = preferences.getString("native_start_back", "0");
        // The default here is "0", while exitConfirmDialog reads the same key with default "1".
        // With the key unset, exitAdmobAds is not created here.
        if (showadmobads.equalsIgnoreCase("1")) {
            initAdMobNative();
        }

        // The language-screen native ad is requested only while the language list has not been
        // shown yet ("languageOnce" still true) and "native_language" is "1", its default.
        nativelanguage   = preferences.getString("native_language", "1");
        if (preferences.getBoolean("languageOnce", true)&&nativelanguage.equals("1")) {
            displayNativeAdLang();
        }
        String native_home = preferences.getString("native_home", "1");
        if ((native_home.equals("1"))){
            displayNativeAdHome();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two
     * characters per byte, so the result is always 32 characters. If MD5 is unavailable, it
     * returns an empty string.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = null;
            digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = null;
            messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes "ff"
                // instead of a negative value; a byte of 10 gives "a", which the loop pads to
                // "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Shows the full-screen terms dialog that blocks the splash until it is accepted. Before
     * building the dialog, it either opens the ad loading dialog or, when offline, the language
     * list underneath it.
     */
    private void callTermsAndCondtition() {
        // When online with the splash ad enabled, the loading dialog is opened beneath the terms
        // dialog so it is already showing when the user accepts. When offline, the assignment
        // inside the else-if stores "languageOnce" in showLangDialoOnce and opens the language
        // list if it is still true.
        if (commonMethods.isConnectedToInternet()) {

            if (preferences.getString("inter_splash", "1").equals("1")) {
                showLoadingAdDialog();
            }

        } else if (showLangDialoOnce = preferences.getBoolean("languageOnce", true)) {
            setLanguageDialog();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityEditor.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.terms_conditions_layout, null);
        builder.setView(view);
        termsconditionalertDialog = builder.create();
        termsconditionalertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back is consumed on key-up, the point where dialogs react to it, so the user
                // cannot leave the terms dialog without pressing the accept button.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    return true; // Pretend we processed it
                }
                return false;
            }
        });
        builder.setCancelable(false);
        RelativeLayout btnAccept = view.findViewById(R.id.startbutton);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() makes the accepted state durable before initlayout starts the ad
                // requests.
                preferences.edit().putBoolean("termsncondonce", false).commit();
                // "privacy_start_clicked" tells the interstitial handlers that the loading dialog
                // is already up, so they do not open a second one; the ad callbacks reset it to
                // false.
                commonMethods.saveBoolean("privacy_start_clicked", true, context);
                if (termsconditionalertDialog != null && termsconditionalertDialog.isShowing()) {
                    termsconditionalertDialog.dismiss();
                }
                initlayout();
            }
        });
        TextView termstxt = view.findViewById(R.id.termstext);
        customTextView(termstxt);
        termsconditionalertDialog.show();
    }

    /**
     * Builds the consent sentence with two clickable links: "Term of services" covers characters
     * 30 to 46 and "Privacy Policy" covers 70 to 84. Each link opens its page in a browser, or
     * shows a toast when no app can handle the URL.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By Continuing, you accept our ");

        spanTxt.append("Term of services");
        // Paints the first 46 characters white; the blue span added next from index 30 is applied
        // later, so "Term of services" shows blue.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanTxt.length(), 0);
        final Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/p/terms-and-condtions.html"));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (termsIntent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(termsIntent);
                } else {
                    Toast.makeText(context, "No browser available to open the link", Toast.LENGTH_SHORT).show();
                }
            }
        }, spanTxt.length() - "Term of services".length(), spanTxt.length(), 0);
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLUE), 30, spanTxt.length(), 0);
        spanTxt.append(" and acknowledge of our");
        spanTxt.append(" Privacy Policy");
        // After the two appends the text is 84 characters long. This white span covers 46 to 84,
        // and the blue span from 70 then recolours " Privacy Policy" from its first letter; the
        // clickable span starts at 69, including the leading space.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 46, spanTxt.length(), 0);
        final Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/p/privacy-policy.html"));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (privacyIntent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(privacyIntent);
                } else {
                    Toast.makeText(context, "No browser available to open the link", Toast.LENGTH_SHORT).show();
                }
            }
        }, spanTxt.length() - " Privacy Policy".length(), spanTxt.length(), 0);
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLUE), 70, spanTxt.length(), 0);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void displayNativeAdHome() {
        nativeAdContainercross = findViewById(R.id.nativeAdContainercross);
        // Each call builds a new AdmobAds for the home container and replaces admobAdsObject;
        // onActivityResult calls this again to refresh the home ad.
        admobAdsObject = new AdmobAds(context, nativeAdContainercross, "YOUR_NATIVE_HOME_AD_UNIT_ID");
        admobAdsObject.refreshAd();
    }

    private void displayNativeAdLang(){
        nativeAdContainerlang = findViewById(R.id.nativeAdContainerlang);
        // Two requests go to the same language container, the primary first and then the backup,
        // each tagged by the string passed in; admobAdsObject ends up referring to the backup
        // loader.
        admobAdsObject = new AdmobAds(context, nativeAdContainerlang, "YOUR_NATIVE_LANGUAGE_AD_UNIT_ID");
        admobAdsObject.refreshAd_Lang("original");
        admobAdsObject = new AdmobAds(context, nativeAdContainerlang, AdUtils.native_ad_backup_language);
        admobAdsObject.refreshAd_Lang("backup");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStart:
                launchMainScreen();
                break;
        }
    }

    /**
     * Handles only the first Back press of a key sequence (repeat count 0). While the ad loading
     * layout is visible, Back is ignored. Otherwise the exit dialog opens, with the preloaded exit
     * native ad when one is available. The method returns false in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasShownNativeAd = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (adLoadingLayout == null || adLoadingLayout.getVisibility() != View.VISIBLE) {
                if (isConnectedToInternet()) {
                    if (exitAdmobAds != null) {
                        // hasShownNativeAd stays false when offline or when exitAdmobAds was never
                        // created, and exitConfirmDialog then skips the ad.
                        hasShownNativeAd = exitAdmobAds.refreshAd_dialog();
                    }
                }

                exitConfirmDialog(hasShownNativeAd);
            }

        }
        return false;

    }

    /**
     * Shows the exit dialog near the top of the screen, offset 80dp down, with Yes and No buttons
     * and an optional native ad. nostart controls whether the preloaded exit ad is placed into the
     * dialog.
     */
    private void exitConfirmDialog(boolean nostart) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_confirm_dialog_layout);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        // Converts 80dp to pixels for the current density, for example 160 px at density 2.0 or
        // 240 px at 3.0.
        int y_offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        wmlp.y = y_offset;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/comfortaabold.ttf");
        TextView headingText = dialog.findViewById(R.id.progressDialogHeadingText);
        headingText.setTypeface(typeface);


        TextView btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes finishes the activity, opens the promoted apps link when online (actionView
                // checks the connection again), then ends the whole process with System.exit(0).
                dialog.dismiss();
                finish();
                if (isConnectedToInternet()) {
                    actionView(AppUtilsSelfieCamera.PIXEL_APPS);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                }
                System.exit(0);
                dialog.dismiss();
            }
        });


        TextView btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No also finishes and ends the process, but without opening any link.
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        // This read defaults to "1", so the ad slot is checked even when the key is unset; nostart
        // still blocks the ad when exitAdmobAds was never created.
        String shownative = preferences.getString("native_start_back", "1");
        if (shownative.equalsIgnoreCase("1")) {

            LinearLayout nativeAdContainer_dialog = dialog.findViewById(R.id.layoutContainer_dialog);
            // nostart is the refreshAd_dialog result from onKeyDown. It is true only when
            // exitAdmobAds is non-null.
            if (nostart) {
                exitAdmobAds.displayAdmobAdOnLoad_Dialog(nativeAdContainer_dialog);
            }


        }
        dialog.show();
    }

    /**
     * Schedules a repeating daily broadcast to NotificationAlarmReceiver at 07:00 local time. The
     * seconds are zeroed, but the milliseconds keep whatever value they had when the Calendar was
     * created.
     */
    public void setAlarm() {
        Calendar calendar = Calendar.getInstance();
        // 07 and 00 are octal literals in Java, which here equal 7 and 0.
        calendar.set(Calendar.HOUR_OF_DAY, 07);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Intent intent = new Intent(getApplicationContext(), NotificationAlarmReceiver.class);
        // The fixed request code 100 and identical intent resolve to the same PendingIntent, so
        // scheduling again replaces the earlier alarm instead of adding another.
        final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // When 07:00 today has already passed, AlarmManager fires the first alarm right away and
        // then every 24 hours after that.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
    }


    /**
     * Reveals the in-layout language list, hiding the toolbar behind it. It records that the list
     * has been shown, and the done button closes the list and the ad loading layout.
     */
    public void setLanguageDialog() {


        // "languageOnce" is saved as false as soon as the list opens, not when a language is
        // chosen.
        commonMethods.saveBoolean("languageOnce", false, context);

        toolbar.setVisibility(View.GONE);

        donelang = findViewById(R.id.donelang);
        langLay = findViewById(R.id.langLay);
        langLay.setVisibility(View.VISIBLE);

        RecyclerView recycler_language = findViewById(R.id.recycler_language);
        recycler_language.setNestedScrollingEnabled(false);
        LinearLayoutManager langlayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        String[] languagenames = getResources().getStringArray(R.array.languagenames);
        TypedArray languageflags = getResources().obtainTypedArray(R.array.languageflags);
        LanguageAdapter mAdapter = new LanguageAdapter(languagenames, languageflags, context);
        recycler_language.setLayoutManager(langlayoutManager);
        recycler_language.setAdapter(mAdapter);


        if (commonMethods.isConnectedToInternet()) {
            Log.e("internet", "internet connected");
            // The new FrameLayout params copy only width and height from the list's current
            // params, so any margins set in the layout are replaced by this bottom margin when
            // online.
            ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(recycler_language.getLayoutParams());
            marginLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dimen450));
            recycler_language.setLayoutParams(marginLayoutParams);
        }


        donelang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only hides views; no language value is read or saved here.
                adLoadingLayout.setVisibility(View.GONE);
                langLay.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true if any network the system reports is in the CONNECTED state. Any exception, or
     * a missing ConnectivityManager or network list, counts as offline.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the promoted package name and banner URL from the launch intent. Only when both are
     * present does it open the promotion dialog and store the package name in the cross-promotion
     * preferences.
     */
    public void fcmNotificationProccessing() {
        Intent data = getIntent();
        if (data != null) {
            appPackageNameFromFCM = data.getStringExtra(AppUtilsSelfieCamera.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = data.getStringExtra(AppUtilsSelfieCamera.APP_BANNER_URL);
            if ((appPackageNameFromFCM != null && appPackageUrlFromFCM != null)) {
                launchFCMDialog();
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppUtilsSelfieCamera.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
            }

        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageNameFromFCM);


    }

    /**
     * Opens a full-screen promotion dialog with a banner loaded from appPackageUrlFromFCM. Tapping
     * the banner opens the store page for appPackageNameFromFCM and logs a SELECT_CONTENT
     * analytics event. The close button is made visible once the image load succeeds or fails.
     */
    public void launchFCMDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // This later setCancelable(true) is the one in effect, so Back can dismiss the dialog.
        dialog.setCancelable(true);

        final ImageView ad_close = dialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //setImage
        FrameLayout container = dialog.findViewById(R.id.layoutContainer_dialog);
        container.setVisibility(View.VISIBLE);
        final ImageView image = container.findViewById(R.id.image);

        ViewGroup.LayoutParams params = image.getLayoutParams();
        // The image is sized to 90% of the screen width by the full width, for example 972 by 1080
        // on a 1080 px wide screen, and Picasso is asked for the same size.
        params.width = width - width / 10;
        image.getLayoutParams().height = width;
        try {
            if (appPackageUrlFromFCM != null) {
                // NO_CACHE and NO_STORE make Picasso skip its memory cache for this banner, so a
                // new push with the same URL fetches the image again.
                Picasso.get().load(appPackageUrlFromFCM).resize(width - width / 10, width).placeholder(R.drawable.progress_animation).error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        ad_close.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        ad_close.setVisibility(View.VISIBLE);
                    }
                });

            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The market: URI is handled by a store app; the dialog is dismissed after the
                    // activity is started.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameFromFCM)));
                    dialog.dismiss();
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();

    }

    /**
     * Offline, exitAdmobAds stays null, and onKeyDown checks for that before using it.
     */
    public void initAdMobNative() {
        if (isConnectedToInternet()) {
            exitAdmobAds = new AdmobAds(context, "YOUR_NATIVE_EXIT_AD_UNIT_ID");
            exitAdmobAds.refreshAd_dialog();
        }


    }

    /**
     * Opens url with an ACTION_VIEW intent when online and shows a toast when offline; exceptions
     * from startActivity, such as no matching activity, are silently ignored.
     */
    public void actionView(String url) {

        if (isConnectedToInternet()) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                startActivity(myIntent);
            } catch (Exception ex) {

            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may already be unregistered or never registered, so unregisterReceiver is
        // wrapped in a try block and its exception is only printed.
        admobAdsObject = null;
        try {
            if (br != null)
                unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens LaunchActivity and waits for a result with REQUEST_FOR_REFRESH (50); onActivityResult
     * uses that code to refresh the home native ad.
     */
    public void launchMainScreen() {
        Intent i = new Intent(this, LaunchActivity.class);
        startActivityForResult(i, REQUEST_FOR_REFRESH);

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The home native ad is reloaded only when LaunchActivity returns RESULT_OK and
        // "native_home" is still "1"; other result codes, including the settings screen's request
        // 101, change nothing here.
        if (responseCode == RESULT_OK) {
            if ((requestCode == REQUEST_FOR_REFRESH) && (preferences.getString("native_home", "1")).equals("1")) {
                Log.e("native_home", "refresed");
                displayNativeAdHome();
            }
        }
    }

    /**
     * Request code 50, shared between launchMainScreen and onActivityResult.
     */
    private final int REQUEST_FOR_REFRESH = 50;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 (REQUEST_EXTERNAL_STORAGE) is handled, and only the first
            // permission's result is checked.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchMainScreen();
                } else {
                    showSettingsDialog((Activity) context);
                    Toast.makeText(this, "To move forward please grant permissions.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand; the
     * result comes back under request code 101.
     */
    private void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }


    /**
     * Loads the primary splash interstitial. On load, it opens the loading dialog if the terms
     * dialog has not already done so, wires revenue and full-screen callbacks, and shows the ad
     * 500 ms later. On failure, it hands off to interstitalAdCallBack so the backup can take over.
     * remoteAdValue selects the behavior; initlayout passes "InterstitialAd".
     */
    private void setAdmodAds(final String remoteAdValue) {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_SPLASH_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd adoriginal) {
                        super.onAdLoaded(adoriginal);
                        // Marks the primary request as finished so that a later backup failure
                        // knows it may move on to the language step.
                        originalAdloaded_failed = true;
                        Log.e("TAG", "interstitialad originalad loaded");
                        switch (remoteAdValue) {
                            case "InterstitialAd":
                                if (!preferences.getBoolean("privacy_start_clicked", false)) {
                                    SelfiCameraApplication.adOverlap = true;
                                    showLoadingAdDialog();
                                }
                                break;
                        }

                        // Setting countdownStart to true makes the countdown cancel itself at its
                        // next tick, so only this ad path continues to the language step.
                        interstitial = adoriginal;
                        countdownStart =true;
                        interstitial.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                                // Ad value arrives in micros, so dividing by 1,000,000 converts it
                                // to currency units: 2500 micros becomes 0.0025.
                                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);
                                Log.e("paid", "day practice: " + adRevenue.revenue);
                                commonMethods.Paid_Ad_Impression(adValue,"YOUR_INTERSTITIAL_SPLASH_AD_UNIT_ID");
                                commonMethods.Daily_Ads_Revenue(adValue);
                            }
                        });

                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.e("TAG", "onAdDismissedFullScreenContent original");


                                if (loadingdialog != null && loadingdialog.isShowing()) {
                                    loadingdialog.dismiss();
                                }

                                SelfiCameraApplication.adOverlap = false;

                                // Resetting "privacy_start_clicked" means a later splash run opens
                                // its own loading dialog again.
                                commonMethods.saveBoolean("privacy_start_clicked", false, context);
                                interstitial = null;

                            }


                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (loadingdialog != null && loadingdialog.isShowing()) {
                                    loadingdialog.dismiss();
                                }

                                SelfiCameraApplication.adOverlap = false;

                                commonMethods.saveBoolean("privacy_start_clicked", false, context);
                                // If the ad fails to show, the loading layout is hidden, but
                                // showLanguage is not called in this handler.
                                adLoadingLayout.setVisibility(View.GONE);
                                interstitial = null;
                                Log.e("TAG", "onAdFailedToShowFullScreenContent original");


                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                    SelfiCameraApplication.adOverlap = true;
                                    Log.e("TAG", "onAdShowedFullScreenContent original");
                                    // The loading dialog and layout are removed 500 ms after the
                                    // ad appears, so they stay behind the ad until it covers the
                                    // screen; showLanguage runs at once, prepares the language
                                    // list under the ad.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingdialog != null && loadingdialog.isShowing()) {
                                                loadingdialog.dismiss();
                                            }

                                            commonMethods.saveBoolean("privacy_start_clicked", false, context);
                                            adLoadingLayout.setVisibility(View.GONE);

                                        }
                                    }, 500);
                                    showLanguage();
                            }
                        });
                        // Showing is delayed 500 ms so the loading dialog opened above has time to
                        // appear before the full-screen ad.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                 switch (remoteAdValue) {
                                    case "InterstitialAd":
                                        Log.e("TAG", "InterstitialAd setadmobads");
                                        interstitial.show(MainActivityEditor.this);
                                        break;

                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.e("TAG", " onAdFailedToLoad original");
                        Log.e("TAG", adError.getMessage());
                        // Clearing the field and lowering adOverlap leave no primary ad in use
                        // before the backup logic runs.
                        interstitial = null;
                        SelfiCameraApplication.adOverlap = false;
                        switch (remoteAdValue) {
                            case "InterstitialAd":
                            case "Inter1_Fails_ShowInter2":
                                originalAdloaded_failed = true;
                                // Both cases mark the primary as finished and notify
                                // interstitalAdCallBack, which shows the backup, waits for it, or
                                // leaves the next step to the backup failure handler or the
                                // countdown.
                                interstitalAdCallBack.setResultInterAd("onInter1AdFailed");
                                interstitial = null;
                                break;
                        }

                    }
                });


    }

    /**
     * Loads the backup interstitial under the given ad unit id and records the outcome in
     * getInter2Adresult and interAd1FailedShowOther. remoteAdValue is only logged context here;
     * the method does not branch on it.
     */
    private void setBackupAdmodAds(String remoteAdValue, String id) {
        Log.e("TAG", "interstitial ads 2 method called");
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad_backup) {
                        super.onAdLoaded(ad_backup);
                        Log.e("TAG", "interstitialad backup loaded");
                        getInter2Adresult = "inter2AdLoaded";
                        interAd1FailedShowOther = ad_backup;

                        // True only when the primary failed before this backup finished; the
                        // backup is then shown at once.
                        if (inter1failed_adloded2Late) {
                            Log.e("TAG", "interstitial ads 2 onadloaded: inside" + inter1failed_adloded2Late);
                            show2InterstitialAd(interAd1FailedShowOther);

                        }
                        Log.e("TAG", "interstitial ads 2 onadloaded: ");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        getInter2Adresult = "inter2AdFailed";
                        interAd1FailedShowOther = null;
                        // Moves on to the language step only if the primary has already finished.
                        // If the primary is still loading, its own callbacks or the countdown
                        // decide the next step.
                        if (originalAdloaded_failed) {
                            if (loadingdialog != null && loadingdialog.isShowing()) {
                                loadingdialog.dismiss();
                            }
                            countdownStart = true;
                            SelfiCameraApplication.adOverlap = false;
                            showLanguage();
                            adLoadingLayout.setVisibility(View.GONE);
                        }

                        // The loading dialog is dismissed whether or not the primary has finished,
                        // so it never stays up waiting on a failed backup.
                        if (loadingdialog != null && loadingdialog.isShowing()) {
                            loadingdialog.dismiss();
                        }

                        Log.e("TAG", "interstitial ads 2 onAdFailedToLoad");
                    }
                });

    }

    /**
     * Shows the backup interstitial, opening the loading dialog first unless the terms dialog
     * already did. Both the dismiss and show-failure callbacks close the dialog and layout and
     * call showLanguage.
     */
    private void show2InterstitialAd(InterstitialAd ad_backup) {
        if (!preferences.getBoolean("privacy_start_clicked", false)){
            showLoadingAdDialog();
        }
        ad_backup.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(adRevenue);
                // Revenue is reported under the backup ad unit id so it can be told apart from the
                // primary splash unit.
                commonMethods.Paid_Ad_Impression(adValue,AdUtils.Inter_splash_backup);
                commonMethods.Daily_Ads_Revenue(adValue);
            }
        });
        ad_backup.setFullScreenContentCallback(new FullScreenContentCallback() {


            @Override
            public void onAdDismissedFullScreenContent() {

                if (loadingdialog != null && loadingdialog.isShowing()) {
                    loadingdialog.dismiss();
                }
                SelfiCameraApplication.adOverlap = false;
                adLoadingLayout.setVisibility(View.GONE);
                showLanguage();
                commonMethods.saveBoolean("privacy_start_clicked", false, context);

                Log.e("TAG", "onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (loadingdialog != null && loadingdialog.isShowing()) {
                    loadingdialog.dismiss();
                }
                SelfiCameraApplication.adOverlap = false;
                commonMethods.saveBoolean("privacy_start_clicked", false, context);
                adLoadingLayout.setVisibility(View.GONE);
                showLanguage();
                Log.e("TAG", "onAdFailedToShowFullScreenContent");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                SelfiCameraApplication.adOverlap = true;
                Log.e("TAG", "onAdShowedFullScreenContent");
                SelfiCameraApplication.adOverlap =true;
                Log.d("TAG", "The ad was shown.");

            }
        });
        // countdownStart goes back to false, so if the countdown is still running its ticks no
        // longer cancel it and it can reach onFinish.
        countdownStart = false;
        ad_backup.show(this);
    }

    /**
     * Explains why a permission is needed before Dexter asks again. OK continues the pending
     * request through the token, while Cancel cancels it; closing the dialog in any other way also
     * cancels it.
     */
    @SuppressLint("ResourceType")
    private void showPermissionDialog(Activity activity, final PermissionToken token) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.MSG_ASK_PERMISSION)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    /**
     * Offers to open the app's settings page after a denial; Cancel only closes the dialog.
     */
    private void showSettingsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs camera permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }


    /**
     * Fallback timer for the splash: it ticks each second for "loadingad" milliseconds, default
     * 20000 (20 ticks), and calls showLanguage in onFinish if nothing has cancelled it. The stored
     * value is parsed with Integer.parseInt, so it must be a plain integer string.
     */
    private void startTimer() {

        final int loadingTime = Integer.parseInt(preferences.getString("loadingad", "20000"));
        Log.e("TAG", "loadingTime---" + loadingTime);
         countDownTimer = new CountDownTimer(loadingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("TAG", "onTick " + countdownStart);
                // A tick that sees countdownStart true cancels the timer, so onFinish does not run
                // and the ad path that set the flag takes over.
                if (countdownStart) {
                    Log.e("TAG", "adloaded inside: tick countdowm " + countdownStart);
                    countDownTimer.cancel();
                }

                Log.e("TAG", "inter milisec: " + millisUntilFinished + " sec: " + (millisUntilFinished / 1000));
            }

            public void onFinish() {

                Log.e("TAG", "OnFinish");
                countDownFinished =true;
                showLanguage();
                countdownStart = false;
            }
        }.start();
    }

    /**
     * Opens the language list only when "languageselection" is "1" (its default) and the list has
     * not been shown yet. Otherwise it just hides the ad loading layout. Several ad callbacks and
     * the countdown can each reach this method in one launch.
     */
    public void showLanguage() {
        Log.e("SPLASH", "showLanguage");
        String languageselection = preferences.getString("languageselection", "1");
        boolean languageonce = preferences.getBoolean("languageOnce", true);

        if (languageselection.equals("1") && languageonce) {
                setLanguageDialog();
        } else {
            Log.e("SPLASH", "setLanguageDialog else");

            adLoadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        // Each call creates a new dialog and overwrites loadingdialog, so only the most recent one
        // can be dismissed through the field.
        loadingdialog = new Dialog(context, R.style.AppTheme);

        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadingdialog.setContentView(R.layout.loading_ad);
        TextView loadingTxt = loadingdialog.findViewById(R.id.textloading);
        loadingTxt.setText("Loading ad");
        loadingdialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The user can cancel the loading dialog with Back; the ad callbacks then find it not
        // showing and skip dismissing it.
        loadingdialog.setCancelable(true);

        loadingdialog.show();
    }

    private boolean isAboveLollipop() {
        // True on API 23 and above, since LOLLIPOP_MR1 is API 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private boolean hasPermission(String permission) {
        // Asks the PackageManager whether this app's own package holds the permission.
        return getApplicationContext().getPackageManager().checkPermission(permission,
                getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts LaunchActivity if READ_MEDIA_IMAGES is already granted. If a rationale is due, it
     * first explains in a dialog and requests on OK. Otherwise it requests directly. The outcome
     * arrives in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
     */
    private void requestRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this,
                READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            launchMainScreen();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                READ_MEDIA_IMAGES)) {
            // Explain to the user why the permission is needed before asking again.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityEditor.this);
            builder.setMessage("The App requires write Externel storage  permission for particular features to work as expected.").setTitle("Permission Required")
                    .setCancelable(false).setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivityEditor.this, new String[]{READ_MEDIA_IMAGES}, REQUEST_EXTERNAL_STORAGE);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel",
                    (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    });
            builder.show();

        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{READ_MEDIA_IMAGES}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public boolean permissionGranted(Activity activity, String perms) {
        // A one-element array lets the anonymous listener write the flag, because Java only lets
        // inner classes capture effectively final locals.
        final boolean[] permission = {false};
        Dexter.withActivity(activity)
                .withPermission(perms)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        permission[0] = true;
                        launchMainScreen();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // Only a permanent denial leads to the settings dialog; an ordinary denial
                        // does nothing further.
                        if (permissionDeniedResponse.isPermanentlyDenied()) {
                            showSettingsDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        showPermissionDialog(activity, permissionToken);
                    }
                })
                .check();
        return permission[0];
    }

    /**
     * Requests the notification permission for the daily reminder and records the answer as
     * "notification_req". It is true when granted or when denied but still askable, and false when
     * denied with "don't ask again". A partial grant writes nothing.
     */
    private void reqestPermissions() {
        XXPermissions.with(this)
                .permission(Manifest.permission.POST_NOTIFICATIONS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        SharedPreferences.Editor editor = notificationprefs.edit();
                        editor.putBoolean("notification_req", true);
                        editor.apply();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        SharedPreferences.Editor editor = notificationprefs.edit();
                        if (doNotAskAgain) {
                            editor.putBoolean("notification_req", false);
                            editor.apply();
                        } else {
                            editor.putBoolean("notification_req", true);
                            editor.apply();
                        }
                    }
                });
    }

    /**
     * Handles intents delivered to the running instance. A "type" of "test type" shows its
     * "message" as a toast. When both promotion extras are present, the package name is stored and
     * the promotion dialog opens, as on first launch.
     */
    @Override
    public void onNewIntent(Intent intent){
        Bundle data=intent.getExtras();
        if(data!=null){
            if(data.containsKey("type")){
                if (data.getString("type").equals("test type")){
                    Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            appPackageNameFromFCM = intent.getStringExtra(AppUtilsSelfieCamera.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AppUtilsSelfieCamera.APP_BANNER_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageNameFromFCM);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppUtilsSelfieCamera.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
                launchFCMDialog();
            }
        }
    }

}
