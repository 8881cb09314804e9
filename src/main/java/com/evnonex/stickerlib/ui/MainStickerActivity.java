/*
 * Lets the user pick a sticker from categories supplied by the server and returns the chosen image
 * to the caller as PNG bytes in the "stickerImage" extra with RESULT_OK. onCreate starts ad
 * loading and the master JSON request. callBackMaster drops the first four categories, stores or
 * refreshes local data depending on the stored version, and shows the first category; if the
 * request fails it falls back to cached categories. Icon taps go through catagoryIconClicked and
 * showStickerOnCategoryClicked, which fill the grid from the database or fetch stickers through
 * callbackStickers. A grid tap checks the category's lock type: a video lock opens an access
 * dialog that plays a rewarded ad or an interstitial, while other picks go through sendBitmap, and
 * arrayCategory, currentCatId, dataSource and the shared dialog carry state between these
 * callbacks.
 */
package com.evnonex.stickerlib.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.adapter.CatagoryIconsAdapter;
import com.evnonex.stickerlib.adapter.StickerAdapter;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.api.GetBitmapAsyncTask;
import com.evnonex.stickerlib.app_util.AppUtils;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.Constants;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreIconBannerService;
import com.evnonex.stickerlib.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the backup-interstitial base class, which supplies loadBackupInterstitialAd,
 * getmInterstitialAd, showBackupInterstitial and the onDismissBackUpAds hook. It also implements
 * the icon click listener, which the category adapter calls with a position.
 */
public class MainStickerActivity extends InterstitiaAdBackUp implements CatagoryIconsAdapter.CatagoryIconsClickListner {


    private GridView gridView;
    private ImageView imgViewBanner;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerViewIcons;
    private ApiInterface apiInterface;
    /**
     * Categories shown to the user: the server or cached list without its first four entries.
     * Indexes here match the positions the icon adapter reports.
     */
    private MasterCategory[] arrayCategory;
    /**
     * Holds the latest sticker request. Each new request replaces it, so onDestroy cancels only
     * the most recent one.
     */
    private Call<StickerMain> callMainSticker;
    private Call<MasterJson> callMasterJson;
    private DbDataSource dataSource;
    private TextView tvHint;
    private StickerItem selectedSticker;

    /**
     * Category whose lock is checked when a sticker is tapped. It starts at 5 and is overwritten
     * by each icon tap; showFirstCategoryItems does not change it.
     */
    private int currentCatId = 5;
    private CommonMethods commonMethods;
    /**
     * Set by setAdmobAds when an interstitial loads. It is null before loading, after a load
     * failure, and after the ad was dismissed or failed to show.
     */
    private InterstitialAd stickerInterstitialAd;
    private String stickerInterstitial;
    String reward_sticker;


    private Context context;
    private SharedPreferences msharedPreferences;


    /**
     * Resolves the lock of the current category and decides whether a tapped sticker is returned
     * at once or gated behind the access dialog. The tapped item is kept in selectedSticker.
     */
    private AdapterView.OnItemClickListener adapterListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            selectedSticker = (StickerItem) parent.getItemAtPosition(pos);

            // The database value wins. Only when it reports not found does the loop below fall
            // back to the lock sent by the server for this category id.
            int type = dataSource.getCategoryLockType(currentCatId);

            if (type == Constants.LOCK_TYPE_NOT_FOUND_IN_DB) {
                //lock type all, checck single lock type
                for (MasterCategory category : arrayCategory) {
                    // There is no break, so if several entries share the id, the last one's lock
                    // is used. If none match, type keeps the not-found value, no branch below
                    // runs, and the tap does nothing.
                    if (category.getCat_Id() == currentCatId) type = category.getLock();
                }
            }

            if (type == Constants.LOCK_TYPE_NO_LOCK) {

                //free category
                sendBitmap(selectedSticker);


            } else if (type == Constants.LOCK_TYPE_CROSSPRAMOTION_LOCK) {
                // Both outcomes of this check send the sticker, so a category with this lock type
                // behaves like an unlocked one.
                boolean isUnlocked = dataSource.isCategoryLockStatusUnlocked(currentCatId);
                if (!isUnlocked) {

                    sendBitmap(selectedSticker);
                } else {

                    sendBitmap(selectedSticker);
                }
            } else if (type == Constants.LOCK_TYPE_VIDEOAD_LOCK) {
                boolean isUnlocked = dataSource.isCategoryLockStatusUnlocked(currentCatId);
                // A locked video category only shows the prompt. Even after a reward the sticker
                // is not sent from there, so the user taps it again once the category is unlocked
                // in the database.
                if (!isUnlocked) {
                    //show dialog
                    showAccessDialog();
                } else {
                    sendBitmap(selectedSticker);
                }
            }
        }
    };


    /**
     * Builds the shared blocking progress dialog. The user cannot cancel it, so the callbacks that
     * follow a request are the ones that dismiss it.
     */
    private void initProgressBar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }


    /**
     * Binds views and wires the grid to adapterListner. It must run after setContentView and
     * before any network callback touches the views.
     */
    private void initUi() {
        imgViewBanner = findViewById(R.id.bannerImageView);

        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(adapterListner);

        tvHint = findViewById(R.id.tvStickerHint);

        recyclerViewIcons = findViewById(R.id.recyclerViewIcons);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewIcons.setLayoutManager(linearLayoutManager);
        recyclerViewIcons.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * Compares the numbers after the last underscore of the two version strings. For old "a_3_7"
     * and new "a_3_9" it parses 7 and 9 and returns true; a new value of 7 or lower returns false.
     * Any parse failure, including a null argument, leaves the default true.
     */
    private boolean isAdsChanged(String oldVersion, String newVersion) {

        boolean adchanged = true;

        try {
            // Without an underscore, lastIndexOf gives -1, so substring(0) parses the whole
            // string.
            int indx = oldVersion.lastIndexOf("_");
            String substr = oldVersion.substring(indx + 1);
            int oldbuild = Integer.parseInt(substr);

            indx = newVersion.lastIndexOf("_");
            substr = newVersion.substring(indx + 1);
            int newbuild = Integer.parseInt(substr);

            if (newbuild <= oldbuild) {
                adchanged = false;
            }

        } catch (Exception e) {

        }
        return adchanged;
    }


    /**
     * Parses the number between index 2 and the first underscore at or after index 2. For "a_3_7",
     * indexOf returns 3 and substring(2, 3) is "3". It returns false only when the new number is
     * not greater than the old one. A missing underscore makes substring throw, and that, like any
     * parse error, leaves the result true.
     */
    private boolean isCategoryChanged(String oldVersion, String newVersion) {

        boolean catchanged = true;

        try {
            int indx = oldVersion.indexOf("_", 2);
            String substring = oldVersion.substring(2, indx);

            int oldbuild = Integer.parseInt(substring);

            indx = newVersion.indexOf("_", 2);
            substring = newVersion.substring(2, indx);

            int newbuild = Integer.parseInt(substring);

            if (oldbuild >= newbuild) {
                catchanged = false;
            }

        } catch (Exception e) {

        }
        return catchanged;
    }


    /**
     * Holds the loaded rewarded ad, or null when none is ready. It is cleared after the ad is
     * dismissed or fails to show, so a used ad is not offered again.
     */
    private RewardedAd mRewardedVideoAd;

    public String rewardedVideoAd = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Loads one rewarded ad into mRewardedVideoAd. It is called only from onCreate, so once that
     * ad is used or lost, the access dialog falls back to the interstitial path.
     */
    private void loadRewardedAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getApplicationContext(), rewardedVideoAd,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mRewardedVideoAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mRewardedVideoAd = null;
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedVideoAd = null;
                    }
                });
    }

    /**
     * Returns the sticker's full image to the caller. It reads stored bytes from the database by
     * URL first and downloads the image only when none are stored.
     */
    private void sendBitmap(StickerItem sticker) {

        byte[] img = dataSource.getImageByUrl(sticker.getActualitem_url());

        if (img != null) {


            // decodeByteArray returns null for bytes it cannot decode. sendingIntent then fails
            // inside its try and only logs, so the screen stays open.
            Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
            sendingIntent(bmp);

        } else {
            new GetBitmapAsyncTask() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog may not exist yet when this runs, so it is created on
                    // demand.
                    if (progressDialog == null) {
                        initProgressBar();
                    }
                    progressDialog.show();
                }

                @Override
                public void onPostExecute(Bitmap bm) {
                    super.onPostExecute(bm);
                    // The result is sent only while the dialog opened in onPreExecute is still
                    // showing. If something dismissed it first, the downloaded bitmap is dropped.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();


                        sendingIntent(bm);

                    }
                }
            }.execute(sticker.getActualitem_url());
        }
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. It
     * then puts the bytes in the "stickerImage" extra, sets RESULT_OK and closes the screen. Any
     * exception, including one from a null bitmap, is only logged, and no result is set.
     */
    private void sendingIntent(Bitmap bm) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageInByte = stream.toByteArray();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("stickerImage", imageInByte);
            setResult(RESULT_OK, returnIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads this screen's interstitial into stickerInterstitialAd and wires revenue reporting and
     * the adOverlap flag. On load failure it hands over to the base class's backup interstitial,
     * which gives showAd a second option.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        Log.e("TAG", "setadmobsads");


        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        stickerInterstitialAd = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");


                        stickerInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                // The value arrives in micros, so 1,500,000 micros is reported as
                                // 1.5 in the given currency code.
                                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);

                                commonMethods.Paid_Ad_Impression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                                commonMethods.Daily_Ads_Revenue(adValue);
                            }
                        });

                        stickerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // adOverlap stays true while the full-screen ad is up. It is reset
                                // on dismissal, on failure to show and on failure to load.
                                SelfiCameraApplication.adOverlap = true;
                                Log.e("TAG", "original onAdShowedFullScreenContent");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The interstitial is dismissed.

                                SelfiCameraApplication.adOverlap = false;
                                // Closes the loading overlay from showLoadingAdDialog once the ad
                                // goes away. The ad object is then dropped so showAd does not pick
                                // it up again.
                                dismissAdDialog();
                                stickerInterstitialAd = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The interstitial failed to show.

                                SelfiCameraApplication.adOverlap = false;
                                dismissAdDialog();
                                stickerInterstitialAd = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");

                            }

                        });


                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        SelfiCameraApplication.adOverlap = false;
                        Log.e("TAG", "original onAdFailedToLoad");
                        Log.e("TAG", loadAdError.getMessage());
                        stickerInterstitialAd = null;
                        // Falls back to the backup interstitial. showAd checks it through
                        // getmInterstitialAd when stickerInterstitialAd is null.
                        loadBackupInterstitialAd(Constants.Inter_backup);


                    }
                });
    }


    /**
     * Fills the horizontal icon list. The adapter reports taps through catagoryIconClicked with
     * the same index used in arrayCategory.
     */
    private void setUpCategoryIconsRecyclerView(MasterCategory[] allCategories) {
        CatagoryIconsAdapter adapter = new CatagoryIconsAdapter(allCategories, this);
        adapter.setOnClickListner(this);
        recyclerViewIcons.setAdapter(adapter);
    }

    // The callbacks for getting JSON data from server
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>() {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {

            MasterJson masterJson = response.body();
            // An HTTP error has no body: handled like a failed call.
            if (masterJson == null) {
                // A completed call is not cancelled, so onFailure goes on to the cache fallback.
                // It never reads the throwable, so passing null is enough.
                onFailure(call, null);
                return;
            }

            //count of all categories
            int count = masterJson.getCategories().length;

            //array removing first 4 categories which are added by default; fewer leave it empty
            arrayCategory = new MasterCategory[Math.max(count - 4, 0)];

            // Copies categories from index 4 on. With 10 server categories, the array has 6 slots
            // and receives entries 4 to 9. With 4 or fewer, the array stays empty and the else
            // branch below closes the screen.
            for (int i = 4, j = 0; i < count; i++, j++) {
                arrayCategory[j] = masterJson.getCategories()[i];
            }


            // The first category is shown before any storage work starts. Its grid therefore uses
            // what is already in the database or fetches it from the server.
            if (arrayCategory != null && arrayCategory.length > 0) {
                showFirstCategoryItems();

                //check if server version is greater than current version or not
                String currentVersion = dataSource.getVersionNameFromInfo();
                String serverVersion = masterJson.getVersion();

                // A null stored version means nothing has been saved yet, so the else branch
                // stores everything. Otherwise work happens only when the two version strings
                // differ.
                if (currentVersion != null) {
                    if (!currentVersion.contentEquals(serverVersion)) {
                        //Update if only server has updated version
                        if (isAdsChanged(currentVersion, serverVersion)) {
                            // The ads table is refreshed only when the trailing build number rose,
                            // per isAdsChanged.
                            dataSource.updateAdsTable(masterJson.getAds());
                        }


                        if (isCategoryChanged(currentVersion, serverVersion)) {
                            // Category data is rebuilt only after the old images and category rows
                            // were deleted successfully. The info table below is updated either
                            // way.
                            boolean success = dataSource.deleteImagesAndCategoryTable();
                            if (success) {
                                // Storage runs in two parts. The async task writes the parsed
                                // category data, and StoreIconBannerService receives the same
                                // parsed object through the intent.
                                new StoreMasterJSONAsynTask(MainStickerActivity.this).execute(response.body());
                                Intent intent = new Intent(MainStickerActivity.this, StoreIconBannerService.class);
                                intent.putExtra("listCategory", masterJson);
                                startService(intent);
                            }
                        }


                        //update category count, name & version
                        dataSource.updateInfoTable(masterJson.getCategory_count(), masterJson.getType(), serverVersion);

                    }
                } else {
                    //store category, category data & downloads icon & banner

                    new StoreMasterJSONAsynTask(MainStickerActivity.this).execute(response.body());
                    Intent intent = new Intent(MainStickerActivity.this, StoreIconBannerService.class);
                    intent.putExtra("listCategory", masterJson);
                    startService(intent);

                }

            } else {
                // Reached when the server sent four categories or fewer. The caller receives
                // RESULT_CANCELED.
                Toast.makeText(MainStickerActivity.this, "No response from server.", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }

        }

        // Falls back to categories stored in the database, again dropping the first four, so the
        // screen can run offline after one successful sync.
        @Override
        public void onFailure(Call<MasterJson> call, Throwable t) {
            // A call cancelled when the screen closed reports nothing.
            if (call.isCanceled()) {
                return;
            }

            MasterCategory[] cachedCategories = dataSource.getAllCategories();

            if (cachedCategories != null && cachedCategories.length > 0) {

                // The cached list is copied from index 4 the same way as the server list: 9 cached
                // categories give 5 shown ones.
                arrayCategory = new MasterCategory[cachedCategories.length - 4];
                for (int i = 4, j = 0; i < cachedCategories.length; i++, j++) {
                    arrayCategory[j] = cachedCategories[i];
                }
                //showing first category items
                showFirstCategoryItems();

            } else {
                // With nothing cached there is nothing to show, so the caller receives
                // RESULT_CANCELED.
                Toast.makeText(MainStickerActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }


            // Dismisses the progress dialog from onCreate even if showFirstCategoryItems has just
            // started a sticker request. That request's callback dismisses it only if it is still
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    };

    /**
     * Builds the unlock prompt for a video-locked category and keeps it in the dialog field, which
     * showAd later dismisses. The yes button takes the first available way to unlock; the no
     * button only closes the prompt.
     */
    private void showAccessDialog() {
        dialog = new Dialog(MainStickerActivity.this,
                R.style.Theme_Dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.sticker_insta_exit_confirm_dialog_layout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        final TextView progressDlgText = dialog
                .findViewById(R.id.progressDlgText);

        final TextView progressDlgText2 = dialog
                .findViewById(R.id.progressDlgText2);

        progressDlgText2.setText("Watch this ad to unlock this sticker category.");

        final TextView btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a network connection nothing is attempted: a toast appears and the
                    // prompt closes.
                    if (AppUtils.isNetworkAvailable(MainStickerActivity.this)) {

                        // A loaded rewarded ad is preferred. Its reward callback only unlocks
                        // currentCatId in the database; the sticker is sent on the user's next tap
                        // through adapterListner.
                        if (mRewardedVideoAd != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            mRewardedVideoAd.show(MainStickerActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    Log.e("TAG", "onUserEarnedReward video ad");
                                    dataSource.unLockCategory(currentCatId, "");
                                }
                            });
                        } else {
                            // Without a rewarded ad, the interstitial preference decides. "1",
                            // also the default, shows an interstitial through showAd; any other
                            // value closes the screen with a toast. Both routes end the activity
                            // without setting a result.
                            if (msharedPreferences.getString("inter_sticker_Activity", "1").equalsIgnoreCase("1")) {

                                showAd();

                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                                Toast.makeText(MainStickerActivity.this, "No video to watch, try after sometime.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }


                    } else {
                        Toast.makeText(MainStickerActivity.this, "Check your internet connection",
                                Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final TextView btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Shows the loading overlay and waits 2000 ms on the current thread's looper. It then shows
     * this screen's interstitial, or else the backup one, and in every branch it dismisses the
     * access dialog and finishes the activity.
     */
    private void showAd() {

        showLoadingAdDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (stickerInterstitialAd != null) {
                    stickerInterstitialAd.show(MainStickerActivity.this);
                    dialog.dismiss();
                    finish();
                } else {
                    // getmInterstitialAd returns the base class's backup interstitial, requested
                    // in the failure callback of setAdmobAds.
                    if (getmInterstitialAd() != null) {
                        showBackupInterstitial();
                        dialog.dismiss();
                        finish();
                    } else {
                        // With no ad at all, only the overlay is closed before finishing. After a
                        // shown ad, the overlay is closed instead by that ad's dismiss or failure
                        // callback.
                        dismissAdDialog();
                        dialog.dismiss();
                        finish();
                    }
                }

            }
        }, 2000);


    }


    /**
     * Shows a category banner from stored bytes if they exist. Otherwise Picasso loads it from the
     * URL with memory caching off for both reading and writing, using the placeholder and error
     * drawables. Memory or decoding errors are logged, and the view keeps its previous image.
     */
    private void showBannerImage(String actual_url) {

        try {
            byte[] imgData = dataSource.getImageByUrl(actual_url);

            if (imgData != null) {

                Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                imgViewBanner.setImageBitmap(bmp);
            } else {
                //NO OFFLINE IMAGE FOUND
                //show from server
                Picasso.get().load(actual_url).placeholder(R.drawable.place_holder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .error(R.drawable.error).into(imgViewBanner);

            }

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the first category's banner, icons and stickers once arrayCategory is set. Both the
     * server path and the cache path of callBackMaster call it.
     */
    private void showFirstCategoryItems() {

        if (arrayCategory != null && arrayCategory.length > 0) {
            //showing first category items
            MasterCategory firstCat = arrayCategory[0];
            showBannerImage(firstCat.getBanner_Image());

            //set up category icon RecyclerView
            if (arrayCategory != null && arrayCategory.length > 0) {
                setUpCategoryIconsRecyclerView(arrayCategory);
            }


            // Starts as an empty array, so a database exception falls through to the server
            // request below.
            StickerItem[] stickerItems = new StickerItem[0];

            try {
                stickerItems = dataSource.getImagesByCatId(firstCat.getCat_Id(), Constants.IMAGE_TYPE_STICKER_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stickerItems != null && stickerItems.length > 0) {
                //set up gridview (images)
                StickerAdapter adapter = new StickerAdapter(stickerItems, MainStickerActivity.this);
                gridView.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.GONE);
                gridView.setAdapter(adapter);


                // Only the database path dismisses the progress dialog here; on the server path
                // callbackStickers does it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                //hit server
                callMainSticker = apiInterface.getStickerMain(firstCat.getCat_Id());
                // Kept in callMainSticker so onDestroy can cancel it.
                callMainSticker.enqueue(callbackStickers);
            }
        }

    }


    /**
     * Unlocks the current category and then sends the selected sticker. It does nothing when
     * no rewarded ad is loaded.
     */
    private void showRewardedAd() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    dataSource.unLockCategory(currentCatId, "");
                    sendBitmap(selectedSticker);
                }
            });
        }
    }


    /**
     * Access dialog built by showAccessDialog. showAd dismisses it, so showAd must run only after
     * that dialog exists.
     */
    Dialog dialog;


    /**
     * Receives one category's sticker list. On success it fills the grid and passes the list to
     * StoreStickersService to be stored. When the body is missing or the call fails, the hint text
     * replaces the grid.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {


            if (response != null && response.body() != null) {
                StickerMain stickerMain = response.body();

                StickerAdapter adapter = new StickerAdapter(stickerMain.getItems(), MainStickerActivity.this);
                gridView.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.GONE);
                gridView.setAdapter(adapter);

                // START SERVICE FOR STORING ALL THE IMAGES IN DATABASE
                Intent intent = new Intent(MainStickerActivity.this, StoreStickersService.class);
                intent.putExtra("sticker_main", stickerMain);
                startService(intent);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {
                // A missing body is treated as a failure. onFailure never reads the throwable.
                onFailure(call, null);
            }

        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            // Cancellation comes from onDestroy, after which the views are not touched.
            if (call.isCanceled()) {
                return;
            }
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    };

    /**
     * Fetches again when online and the stored count differs from the count the category expects.
     * With a count of 20 and 12 stored, an online tap fetches and an offline tap shows the 12.
     * With nothing stored, the server is asked whether or not a network is available.
     */
    private void showStickerOnCategoryClicked(int catId, int position) {


        showBannerImage(arrayCategory[position].getBanner_Image());

        StickerItem[] stickerItems = dataSource.getImagesByCatId(catId, Constants.IMAGE_TYPE_STICKER_IMAGE);
        int count = arrayCategory[position].getCount();

        if (AppUtils.isNetworkAvailable(MainStickerActivity.this) && (stickerItems != null && stickerItems.length != count)) {
            callMainSticker = apiInterface.getStickerMain(catId);
            callMainSticker.enqueue(callbackStickers);
        } else {
            if (stickerItems != null && stickerItems.length > 0) {

                StickerAdapter adapter = new StickerAdapter(stickerItems, MainStickerActivity.this);
                tvHint.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {
                callMainSticker = apiInterface.getStickerMain(catId);
                callMainSticker.enqueue(callbackStickers);
            }
        }
    }

    /**
     * Position -1 is ignored. Otherwise the progress dialog is shown and currentCatId is switched
     * before the grid changes, so later sticker taps check the lock of the newly shown category.
     */
    @Override
    public void catagoryIconClicked(int pos) {
        Log.i("position :", pos + "");

        if (pos != -1) {

            if (progressDialog != null) {
                progressDialog.show();
            }

            currentCatId = arrayCategory[pos].getCat_Id();
            showStickerOnCategoryClicked(currentCatId, pos);
        }
    }


    /**
     * Order matters here: the views and the progress dialog must exist before the request is sent.
     * dataSource is created only after enqueue, which works because Retrofit on Android delivers
     * callbacks on the main thread, where they run only after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        context = MainStickerActivity.this;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(MainStickerActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            stickerInterstitial = extras.getString("stickerInterstitialadid");

        }


        initUi();
        initProgressBar();
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Rewarded ads load only when "reward_sticker" is "1", and its default is "0". The
        // interstitial loads unless "inter_sticker_Activity" holds something other than "1".
        reward_sticker=msharedPreferences.getString("reward_sticker","0");

        if (reward_sticker.equals("1")){
            loadRewardedAd();
        }
        if (msharedPreferences.getString("inter_sticker_Activity", "1").equalsIgnoreCase("1")) {

        setAdmobAds();
        }

        commonMethods = new CommonMethods(context);

        //retrofit ui build
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        //showing progress dialog
        progressDialog.show();

        //Hit api of Master json
        callMasterJson = apiInterface.getMasterJson();
        // The response arrives in callBackMaster, which also handles failure through the cache.
        callMasterJson.enqueue(callBackMaster);


        //initialize class for database operations
        dataSource = new DbDataSource(this);
        dataSource.openDatabase();
    }

    @Override
    public void onDestroy() {
        // Closes the database here; the pending calls below are cancelled so their callbacks
        // return early.
        super.onDestroy();

        if (dataSource != null) {
            dataSource.closeDatabase();
        }
        // Requests still in flight are dropped, as their callbacks read the database and views.
        if (callMasterJson != null) {
            callMasterJson.cancel();
        }
        if (callMainSticker != null) {
            callMainSticker.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Overrides the hook of InterstitiaAdBackUp. Here it closes the loading overlay and ends the
     * screen without setting a result.
     */
    @Override
    public void onDismissBackUpAds() {
        Log.e("TAG", "onDismissBackUpAds is called");
        dismissAdDialog();
        finish();
    }

    /**
     * Shows a full-screen, cancellable overlay while showAd waits. Each call creates a new Dialog
     * in loadingdialog, and dismissAdDialog closes the latest one.
     */
    public void showLoadingAdDialog() {

        Log.e("TAG", "showLoadingAdDialog");
        loadingdialog = new Dialog(MainStickerActivity.this, R.style.AppTheme);
        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingdialog.setContentView(R.layout.loading_ad);

        final TextView progressDlgText = loadingdialog
                .findViewById(R.id.textloading);

        progressDlgText.setText("Loading ad");

        loadingdialog.getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();

    }

    private Dialog loadingdialog;

    /**
     * Does nothing when no overlay was created or it is already closed, so the ad callbacks can
     * call it every time.
     */
    public void dismissAdDialog() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }
}
