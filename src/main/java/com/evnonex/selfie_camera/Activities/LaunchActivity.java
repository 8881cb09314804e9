/*
 * Drives the launch screen of the selfie camera app, which offers a carousel of pages, a vertical
 * list that opens the camera, frame and template screens, a horizontal list of promotional links,
 * and a native ad slot. onCreate reads screen size first because initViewPager sizes the carousel
 * from it, then fills both lists and wires their clicks. Ad behaviour is switched by string flags
 * in the default SharedPreferences, while the cross-promotion list is cached in the "user"
 * preferences. An interstitial loaded at start is shown on back press, and back press also clears
 * the app's temporary picture folders and matching gallery entries.
 */
package com.evnonex.selfie_camera.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.alnoza.templates.Activities.TemplateMainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.evnonex.instapicframe.MainActivity;
import com.evnonex.nativead.AdUtils;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.adapter.CarouselPagerAdapter;
import com.evnonex.selfie_camera.adapter.CustomAdapter;
import com.evnonex.selfie_camera.api.RetroClient;
import com.evnonex.selfie_camera.crosspromotion.CrossPromotionListHealthApp;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.evnonex.selfie_camera.utils.RecyclerItemClickListener;
import com.evnonex.selfie_camera.utils.ScanFile;
import com.bramerel.sharekit.AdmobAds;
import com.bramerel.sharekit.AppsListHealthApp;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends InterstitiaAdBackUp, which supplies the backup interstitial used here through
 * loadBackupInterstitialAd, getmInterstitialAd, showBackupInterstitial and the onDismissBackUpAds
 * callback, and listens to the carousel adapter so the page dots can follow the selected page.
 */
public class LaunchActivity extends InterstitiaAdBackUp implements CarouselPagerAdapter.OnPageSelectListner {

    public CarouselPagerAdapter adapter;
    private AdmobAds admobAdsBottom = null;
    Dialog loadingdialog;
    public ViewPager pager;
    /**
     * Index of the carousel page shown first; setUiPageViewController separately highlights dot 2,
     * so the two agree only while this stays 2.
     */
    public static int DEFAULT_PAGE_INDICATOR = 2;
    private String inter_start_grid_collage;
    /**
     * Every child screen is started with this single request code, so onActivityResult handles a
     * return from any of them the same way.
     */
    private final int Request_code = 187;
    private CustomAdapter customAdapterObj;
    private List<AppsListHealthApp> appsListsHealthApp;
    private int fbhealthVersion;
    private LinearLayout nativeAdContainer;
    private Display display;
    private int screenheight, screenwidth;
    private SharedPreferences msharedPreferences;
    private Context context;
    private AdmobAds admobAds1;
    private int dotsCount;
    private ImageView[] dots;
    private LinearLayout dotsLayout;
    private LayoutInflater inflater;
    private RecyclerView recycler_view_apps, recycler_view_stickers;
    private LinearLayout recycler_view_templates_lay, recycler_view_sticker_lay;
    private TypedArray apps_template_image, advertise_template_image;
    private int currentapiVersion;
    private int margin;
    private String[] apps_template_textView, advertise_template_textView, apps_template_desc;


    private CommonMethods commonMethods;
    /**
     * Set to a label when a list item is clicked; galleryOnClick takes its own parameter rather
     * than reading this field.
     */
    private String btnClick = null;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery = 100;
    private int[] screenValues;
    /**
     * Shown in galleryOnClick only when non-null; no code here assigns it, so that show call runs
     * only if something else sets it.
     */
    private InterstitialAd mInterstitialAdGridCollage;
    /**
     * Holds the primary interstitial from setAdmobAds between load and display; it is cleared once
     * the ad is dismissed or fails to show, so one loaded ad is never shown twice.
     */
    private InterstitialAd mInterstitialAdBackPress;
    private LinearLayout layoutContainer;

    /**
     * Fetches the cross-promotion app list through Retrofit and caches it as JSON under
     * "json_stringphotoapp" in the "user" preferences. For example, with fbhealthwVersion stored
     * as 5 and the server reporting 4, server_version_healthw becomes 5, so the check in onCreate
     * (5 < 5 is false) skips the next fetch. If the server reports 6, nothing is written there and
     * a later launch may fetch again.
     */
    private void LoadCrossHealthApps() {
        RetroClient.getApiService().getMyJSONHealthApp().enqueue(new Callback<CrossPromotionListHealthApp>() {
            @Override
            public void onResponse(Call<CrossPromotionListHealthApp> call, Response<CrossPromotionListHealthApp> response) {
                if (response.isSuccessful()) {
                    appsListsHealthApp = response.body().getAppsList();
                    int healthwVersion = response.body().getHealthWVersion();
                    Gson gson = new Gson();
                    String jsonAppListString = gson.toJson(appsListsHealthApp);
                    SharedPreferences preferences = context.getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("json_stringphotoapp", jsonAppListString);
                    fbhealthVersion = preferences.getInt("fbhealthwVersion", 0);
                    // The stored "fbhealthwVersion" is copied into "server_version_healthw" only
                    // when the server version is not newer than it.
                    if (healthwVersion <= fbhealthVersion) {
                        Log.w("AppVersion", "healthwversion: " + healthwVersion + " " + "fbhealthVersion: " + fbhealthVersion);
                        edit.putInt("server_version_healthw", fbhealthVersion);
                    }
                    // commit writes synchronously, so the cached JSON and version exist before the
                    // callback returns; a failed call in onFailure leaves the cache untouched.
                    edit.commit();
                }
            }

            @Override
            public void onFailure(Call<CrossPromotionListHealthApp> call, Throwable t) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launchactivity);
        context = this;
        commonMethods = new CommonMethods(this);
        ScrollView scroll_view_parent = findViewById(R.id.parentscrollview);
        scroll_view_parent.smoothScrollTo(0, 0);

        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        currentapiVersion = Build.VERSION.SDK_INT;

        apps_template_image = getResources().obtainTypedArray(R.array.apps_template_image);
        apps_template_textView = getResources().getStringArray(R.array.apps_template_texView);
        apps_template_desc = getResources().getStringArray(R.array.apps_template_desc);

        advertise_template_image = getResources().obtainTypedArray(R.array.advertise_template_image);
        advertise_template_textView = getResources().getStringArray(R.array.advertise_template_textView);
        // The same "inter_launch_screen_back" flag, defaulting to "1", gates showing this ad in
        // onBackPressed, so the ad is loaded only when it can be used.
        if (msharedPreferences.getString("inter_launch_screen_back", "1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }


        layoutContainer = findViewById(R.id.nativeAdContainer);
        // With the flag off, a static banner image fills the ad slot instead of a native ad.
        if (msharedPreferences.getString("native_launch", "1").equals("1")) {
            displayNativeAd();
        } else {
            layoutContainer.setBackgroundResource(R.drawable.banner_selfiecamera);
        }

        // Screen size must be read before initViewPager, which uses screenheight and screenwidth
        // for the carousel height and page margin.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenheight = outMetrics.heightPixels;
        screenwidth = outMetrics.widthPixels;


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        SharedPreferences preferences = context.getSharedPreferences("user", MODE_PRIVATE);
        int preference_version_health = preferences.getInt("server_version_healthw", 0);
        fbhealthVersion = preferences.getInt("fbhealthwVersion", 0);
        // The cross-promotion list is fetched only when no server version is cached yet (0) or the
        // cached one is older than fbhealthwVersion.
        if (preference_version_health == 0 || preference_version_health < fbhealthVersion) {
            LoadCrossHealthApps();
        }


        initViewPager();
        margin = 0;
        screenValues = new int[]{screenwidth, screenheight};
        recycler_view_apps = findViewById(R.id.recycler_view_apps);
        final LinearLayoutManager layoutManager_apps = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recycler_view_apps.setLayoutManager(layoutManager_apps);
        recycler_view_templates_lay = findViewById(R.id.recycler_view_templates_lay);
        // Each item takes its image, title and description from the same index of the three
        // resource arrays, so those arrays must stay in step with the click positions handled
        // below.
        customAdapterObj = new CustomAdapter(this, apps_template_image, apps_template_textView, apps_template_desc, "apps_templates");
        recycler_view_apps.setAdapter(customAdapterObj);

        recycler_view_apps.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the selfie camera, 1 the frame collage screen, and 2 the
                // template screen, all started for a result with Request_code.
                switch (position) {

                    case 0:
                        btnClick = "Selfie Camera";
                        Intent intent = new Intent(LaunchActivity.this, SelfieMainActivity.class);
                        startActivityForResult(intent, Request_code);
                        break;
                    case 1:
                        btnClick = "InstaPicFrames";
                        galleryOnClick("InstaPicFrames");
                        break;
                    case 2:
                        launchTemplate();
                        break;
                }
            }
        }));


        recycler_view_stickers = findViewById(R.id.recycler_view_stickers);
        final LinearLayoutManager stickerlayoutManager_apps = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
        recycler_view_stickers.setLayoutManager(stickerlayoutManager_apps);

        recycler_view_sticker_lay = findViewById(R.id.recycler_view_sticker_lay);

        // customAdapterObj is reassigned here, so afterwards the field refers to the promotion
        // adapter and not the one above; this adapter also takes apps_template_desc for its
        // descriptions.
        customAdapterObj = new CustomAdapter(this, advertise_template_image, advertise_template_textView, apps_template_desc, "advertise_templates");
        recycler_view_stickers.setAdapter(customAdapterObj);

        recycler_view_stickers.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions 0 to 3 open the matching link constant from AppUtilsSelfieCamera; any
                // other position does nothing.
                switch (position) {
                    case 0:
                        actionView(AppUtilsSelfieCamera.PIXEL_APPS);
                        break;
                    case 1:
                        actionView(AppUtilsSelfieCamera.PAVAN_APPS);
                        break;
                    case 2:
                        actionView(AppUtilsSelfieCamera.cookingfest);
                        break;
                    case 3:
                        actionView(AppUtilsSelfieCamera.yogaloss);
                        break;

                }
            }
        }));
    }

    /**
     * True from API 23 on, the level where runtime permission checks apply.
     */
    private boolean isAboveLollipop() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true without asking the
     * system.
     */
    private boolean hasPermission(String permission) {
        if (isAboveLollipop()) {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Passes the "AD" extra as "facebook" to the template screen and uses the shared request code,
     * so its result also reaches onActivityResult.
     */
    private void launchTemplate() {
        Intent intentLaunchTemplates = new Intent(LaunchActivity.this, TemplateMainActivity.class);
        intentLaunchTemplates.putExtra("AD", "facebook");
        startActivityForResult(intentLaunchTemplates, Request_code);
    }

    private void initViewPager() {
        pager = findViewById(R.id.viewpager);
        dotsLayout = findViewById(R.id.viewPagerCountDots);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The carousel takes 2/5 of the screen height; on a 2000 px tall screen, 2000 / 2.5 gives
        // 800 px.
        params.height = (int) ((int) screenheight / 2.5f);

        pager.setLayoutParams(params);

        // Visible offset to borders
        pager.setPageMargin(-((screenwidth / 4) * 2));


        TypedArray array = getResources().obtainTypedArray(R.array.sticker_images);


        adapter = new CarouselPagerAdapter(this, getSupportFragmentManager(), array);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The adapter is also the page change listener, and it reports selections back through
        // onPageSelect.
        pager.addOnPageChangeListener(adapter);


        pager.setCurrentItem(DEFAULT_PAGE_INDICATOR);
        pager.setOffscreenPageLimit(3);
        // Must run after setAdapter because it sizes the dot row from adapter.getCount().
        setUiPageViewController();

    }

    @Override
    public void onPageSelect(int position) {

        if (dots != null) {
            for (int i = 0; i < dotsCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    /**
     * Only "InstaPicFrames" is handled: the frame screen is started first and then, if the flag
     * allows and an ad is present, the collage interstitial is shown over it; other labels do
     * nothing.
     */
    public void galleryOnClick(String btnClick) {

        switch (btnClick) {

            case "InstaPicFrames":
                Intent instapicFrames = new Intent(LaunchActivity.this, MainActivity.class);
                startActivityForResult(instapicFrames, Request_code);
                if (msharedPreferences.getString("inter_start_grid_collage", "1").equalsIgnoreCase("1")) {
                    if (mInterstitialAdGridCollage != null) {
                        mInterstitialAdGridCollage.show(this);
                    }
                }
                break;
        }

    }

    /**
     * Loads the interstitial shown on back press. On failure it clears the field and falls back to
     * the base class backup ad. On success it attaches revenue tracking and display callbacks that
     * keep SelfiCameraApplication.adOverlap true only while the ad is on screen.
     */
    private void setAdmobAds() {

        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        SelfiCameraApplication.adOverlap = false;
                        Log.e("TAG", "original onAdFailedToLoad");
                        Log.e("TAG", loadAdError.getMessage());
                        mInterstitialAdBackPress = null;
                        loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAdBackPress = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");
                        mInterstitialAdBackPress.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                                // AdMob reports value in micros, so it is divided by one million;
                                // 25000 micros becomes 0.025 in the given currency before it is
                                // sent to Adjust.
                                adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adjustAdRevenue);
                                // The same paid event is also passed to CommonMethods for
                                // per-impression and daily revenue logging.
                                commonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/1111111111");
                                commonMethods.Daily_Ads_Revenue(adValue);

                            }
                        });
                        mInterstitialAdBackPress.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SelfiCameraApplication.adOverlap = false;

                                dismissAdDialog();
                                // Clearing the reference after dismissal makes a later back press
                                // take the plain path instead of showing a spent ad.
                                mInterstitialAdBackPress = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap = false;

                                dismissAdDialog();
                                mInterstitialAdBackPress = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                SelfiCameraApplication.adOverlap = true;

                                Log.e("TAG", "original onAdShowedFullScreenContent");
                            }
                        });

                    }
                });
    }

    /**
     * Stretches the slot to its parent with small margins and builds a new AdmobAds there; because
     * onActivityResult calls this again, each return creates and refreshes a fresh ad object.
     */
    private void displayNativeAd() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(7, 2, 7, 2);
        layoutContainer.setLayoutParams(params);
        admobAdsBottom = new AdmobAds(context, layoutContainer,"ca-app-pub-0000000000000000/0000000000");
        admobAdsBottom.refreshAd();

    }


    /**
     * Builds one dot per carousel page in dotsLayout and marks dot 2 as selected to match
     * DEFAULT_PAGE_INDICATOR, so the adapter must supply at least three pages.
     */
    private void setUiPageViewController() {

        dotsCount = adapter.getCount();

        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dots[i], params);
        }

        dots[2].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // Only the first result is checked; granting it for request 100 opens the template screen,
        // and a denial does nothing.
        if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchTemplate();
            }
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; if nothing can handle it, the exception
     * is only printed, and without a connection a toast is shown instead.
     */
    private void actionView(String url) {
        if (isConnectedToInternet() == true) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network reported by the system is CONNECTED; a missing service,
     * no networks, or an exception all give false.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a screen started with Request_code reloads the ad slot,
        // following the same native-ad flag as onCreate.
        if (resultCode == RESULT_OK) {
            if (requestCode == Request_code) {

                if (msharedPreferences.getString("native_launch", "1").equals("1")) {
                    displayNativeAd();
                } else {
                    layoutContainer.setBackgroundResource(R.drawable.banner_selfiecamera);
                }

            }
        }

    }

    @Override
    public void onBackPressed() {

        // When the flag is on and an ad is loaded, showAd finishes the activity after its delay;
        // otherwise the normal back handling runs at once.
        if (msharedPreferences.getString("inter_launch_screen_back", "1").equalsIgnoreCase("1")) {
            if (mInterstitialAdBackPress != null) {
                showAd();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // On API 29 and later, the URIs in SelfiCamera.tempList are removed through the content
        // resolver; each failure is printed and skipped so the remaining URIs are still tried.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (SelfiCamera.tempList != null) {

                for (Uri uri : SelfiCamera.tempList) {

                    try {
                        getApplicationContext().getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String path = Environment.getExternalStorageDirectory() + "/Selfie Camera/Selfie Camera Pictures/";

        try {
            File insta = new File(path);


            File tempFolder = new File("/storage/emulated/0/Selfie Camera/temp/");
            File photoEditorTemp = new File("/storage/emulated/0/Selfie Camera/Photo EditorTemp/");


            // Only the first of the three folders found to exist is deleted on a given back press;
            // the others stay until a later press.
            if ((insta).exists()) {
                DeleteRecursive(insta);
            } else if ((tempFolder).exists()) {
                DeleteRecursive(tempFolder);
            } else if ((photoEditorTemp).exists()) {
                DeleteRecursive(photoEditorTemp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first: each child is deleted, along with its contents if it is a folder, and
     * then its gallery entry, and the folder itself is deleted last.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals path and deletes it by ID. For
     * example, a match with _ID 42 deletes the images URI ending in /42. With no match, the file
     * is deleted directly and ScanFile asks the gallery to rescan that path; the cursor is closed
     * in both cases.
     */
    private void deleteFromGallery(String path) {
        long id = 0;
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{path};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        try {
            if (c != null && c.moveToFirst()) {
                id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            } else {
                File file = new File(path);
                file.delete();
                ScanFile scanFile = new ScanFile(context);
                scanFile.refreshGallery(LaunchActivity.this, path, currentapiVersion);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void dismissAdDialog() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }

    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * Shows the loading dialog and waits one second before choosing the primary ad, then the
     * backup ad, then neither. finish runs in every branch, so leaving the screen does not wait
     * for the ad to close.
     */
    private void showAd() {
        showLoadingAdDialog();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAdBackPress != null) {
                    mInterstitialAdBackPress.show(LaunchActivity.this);
                    finish();
                } else if (getmInterstitialAd() != null) {
                    showBackupInterstitial();
                    finish();
                } else {
                    dismissAdDialog();
                    finish();
                }
            }
        }, 1000);
    }

    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        // Uses the app theme with a transparent window background, and setLayout(-1, -1)
        // (MATCH_PARENT) makes the dialog cover the full screen.
        loadingdialog = new Dialog(LaunchActivity.this, R.style.AppTheme);
        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingdialog.setContentView(R.layout.loading_ad);
        TextView textloading = loadingdialog.findViewById(R.id.textloading);
        textloading.setText("Loading ad");
        loadingdialog.getWindow().setLayout(-1, -1);
        // Being cancelable lets the user close the dialog during the one second delay, but the
        // delayed choice in showAd still runs.
        loadingdialog.setCancelable(true);
        loadingdialog.show();
    }

}
