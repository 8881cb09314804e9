/*
 * Shows sticker categories as a horizontal icon strip above a grid of stickers, and hands the
 * chosen sticker's bitmap to the host activity. onCreateView opens the database, starts loading an
 * interstitial and requests the master category list. callBackMaster, or its onFailure reading
 * stored categories, trims that list, shows the first or requested category, builds the icon strip
 * and compares version strings to decide whether stored ads, categories and images are refreshed.
 * A category's stickers come from the database when their count matches the category's count,
 * otherwise from the API through callbackStickers. Tapping a sticker checks the category's lock
 * type, and a video-ad lock opens a dialog that shows an interstitial before the category is
 * unlocked.
 */
package com.evnonex.stickerlib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.adapter.CatagoryIconsAdapter;
import com.evnonex.stickerlib.adapter.StickerAdapter;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the icon adapter's click callback, so taps on the category strip arrive in
 * catagoryIconClicked with an index into arrayCategory.
 */
public class MainStickerFragment extends Fragment implements CatagoryIconsAdapter.CatagoryIconsClickListner
{

    /**
     * loadingdialog is the full-screen "Loading ad" dialog; a new one is made on each
     * showLoadingAdDialog call and closed by dismissAdDialog, the ad's dismiss callback or
     * onDestroy.
     */
    private Dialog loadingdialog;private String AD_UNIT_ID = null;
    /**
     * The most recent sticker-list request; cancelDownload and onDestroy cancel it, and each
     * category change replaces it.
     */
    private Call<StickerMain> callMainSticker;
    private ApiInterface apiInterface;
    private StickerSelectedListner selectedListner;
    private TextView tvHint;
    private DbDataSource dataSource;
    private GridView gridView;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Categories from the server or the database with their first four entries removed; adapter
     * positions and the count lookup in showStickerOnCategoryClicked index this array.
     */
    private MasterCategory[] arrayCategory;
    /**
     * sticker_category is the category opened first, read from the "sticker_category" argument or
     * set to 5 in onCreate.
     */
    private int sticker_category;
    private RecyclerView recyclerViewIcons;
    /**
     * currentCatId is the category whose stickers are on screen; lock checks and unlockCategory
     * use it, so it must change before the grid does.
     */
    private int currentCatId = 5;
    private AdRequest adRequest;
    private SharedPreferences msharedPreferences;
    private CommonMethods commonMethods;
    /**
     * Holds the loaded interstitial; it is set in onAdLoaded and cleared on load failure,
     * dismissal and failure to show.
     */
    private InterstitialAd stickerInterstitialAd;
    /**
     * Handles sticker taps: works out the current category's lock type, then either sends the
     * sticker or asks the user to unlock the category.
     */
    private AdapterView.OnItemClickListener adapterListner = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            StickerItem item = (StickerItem) parent.getItemAtPosition(position);
            // The database value wins; only when the category is not stored is the lock field of
            // the in-memory category list used.
            int lockType = dataSource.getCategoryLockType(currentCatId);
            if (lockType == Constants.LOCK_TYPE_NOT_FOUND_IN_DB)
            {
                for (MasterCategory category : arrayCategory)
                {
                    // The loop does not stop at a match, so the last entry with this id decides;
                    // if none matches, lockType keeps the not-found value.
                    if (category.getCat_Id() == currentCatId) lockType = category.getLock();
                }
            }
            if (lockType == Constants.LOCK_TYPE_NO_LOCK)
            {
                // Unlocked categories send the bitmap straight away.
                sendBitmap(item);
            }
            else if (lockType == Constants.LOCK_TYPE_CROSSPRAMOTION_LOCK)
            {
                if (!dataSource.isCategoryLockStatusUnlocked(currentCatId))
                {
                    sendBitmap(item);
                }
                else
                {
                    sendBitmap(item);
                }
            }
            else if (lockType == Constants.LOCK_TYPE_VIDEOAD_LOCK)
            {
                // Until the database marks this category unlocked, a tap only opens the access
                // dialog; the tapped sticker is not kept, so the user taps it again after
                // unlocking.
                if (!dataSource.isCategoryLockStatusUnlocked(currentCatId))
                {
                    showAccessDialog();
                }
                else
                {
                    sendBitmap(item);
                }
            }
        }
    };

    /**
     * Receives a category's sticker list from the API, shows it in the grid and passes it on to be
     * stored.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>()
    {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response)
        {
            if (response != null && response.body() != null)
            {
                try
                {
                    StickerMain stickers = response.body();
                    // The grid shows the network items at once, while StoreStickersService stores
                    // the same StickerMain under the "sticker_main" extra so later visits can read
                    // the category from the database.
                    StickerAdapter adapter = new StickerAdapter(stickers.getItems(), getActivity());
                    gridView.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.GONE);
                    gridView.setAdapter(adapter);
                    Intent stickerIntent = new Intent(getActivity(), StoreStickersService.class);
                    stickerIntent.putExtra("sticker_main", stickers);
                    getActivity().startService(stickerIntent);
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    // Any exception here, such as a call arriving after the fragment left its
                    // activity, is only printed.
                    e.printStackTrace();
                }
            }
            else
            {
                // A null response or body goes through the same path as a network error: grid
                // hidden, hint shown, progress closed.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t)
        {
            // INVISIBLE keeps the grid's space in the layout while the hint text explains that
            // nothing loaded.
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Receives the master category list; it sets up the panel and, when the version string
     * changed, refreshes stored data.
     */
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>()
    {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response)
        {
            // A missing body falls back to onFailure, which loads categories from the database
            // instead.
            MasterJson master = response.body();
            if (master == null)
            {
                onFailure(call, null);
                return;
            }
            int totalLength = master.getCategories().length;
            // The first four server categories are always dropped, so icon positions and
            // currentCatId lookups index this trimmed array; a list of fewer than four categories
            // leaves it empty.
            arrayCategory = new MasterCategory[Math.max(totalLength - 4, 0)];
            int index = 0;
            for (int i = 4; i < totalLength; i++)
            {
                arrayCategory[index++] = master.getCategories()[i];
            }
            // arrayCategory is never null here; the length check sends lists of four or fewer
            // categories to the error branch.
            if (arrayCategory != null && arrayCategory.length > 0)
            {
                // With arguments, the requested category's index is looked up; if it is absent,
                // position stays 0 and icon 0 is highlighted while sticker_category's stickers
                // still load.
                if (isPositionAvailable)
                {
                    int position = 0;
                    for (int i = 0; i < arrayCategory.length; i++)
                    {
                        if (arrayCategory[i].getCat_Id() == sticker_category)
                        {
                            position = i;
                        }
                    }
                    // Stickers load first so the progress dialog stays up, then the strip is built
                    // and scrolled to the same position.
                    showStickerOnCategoryClicked(sticker_category, position);
                    setUpCategoryIconsRecyclerView(arrayCategory, position);
                }
                else
                {
                    showStickerOnCategoryClicked(sticker_category, 0);
                    setUpCategoryIconsRecyclerView(arrayCategory, 0);
                }
                // A null stored version means nothing was saved before, so the else branch stores
                // the whole master list and downloads its images.
                String oldVersion = dataSource.getVersionNameFromInfo();
                String newVersion = master.getVersion();

                if (oldVersion != null)
                {
                    // Equal versions skip every update, including the info table write.
                    if (!oldVersion.contentEquals(newVersion))
                    {
                        // Only the ads table is replaced when the trailing counter rose;
                        // categories and images are untouched unless isCategoryChanged also
                        // reports a change.
                        boolean isChangedAds = isAdsChanged(oldVersion, newVersion);
                        if (isChangedAds)
                        {
                            dataSource.updateAdsTable(master.getAds());
                        }
                        boolean isCategoryChanged = isCategoryChanged(oldVersion, newVersion);
                        if (isCategoryChanged)
                        {
                            // Stored categories and images are dropped first, then
                            // StoreMasterJSONAsynTask saves the new list and
                            // StoreIconBannerService downloads icons and banners for it.
                            boolean isTableDeleted = dataSource.deleteImagesAndCategoryTable();
                            if (isTableDeleted)
                            {
                                new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                                Intent downloadImagesIntent = new Intent(getActivity(), StoreIconBannerService.class);
                                downloadImagesIntent.putExtra("listCategory", master);
                                getActivity().startService(downloadImagesIntent);
                            }
                        }
                        // The new version is written whenever versions differ, whatever the steps
                        // above did, so the next launch compares against it.
                        dataSource.updateInfoTable(master.getCategory_count(), master.getType(), newVersion);
                    }
                }
                else
                {
                    new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                    Intent downloadImagesIntent = new Intent(getActivity(), StoreIconBannerService.class);
                    downloadImagesIntent.putExtra("listCategory", master);
                    getActivity().startService(downloadImagesIntent);
                }
            }
            else
            {
                // An empty category list closes the panel by pressing back after cancelling any
                // sticker request.
                Toast.makeText(getActivity(), "No response from server.", Toast.LENGTH_SHORT).show();
                cancelDownload();
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onFailure(Call<MasterJson> call, Throwable t)
        {
            // A call cancelled when the panel closed reports nothing.
            if (call.isCanceled())
            {
                return;
            }
            try
            {
                // Offline or failed request: the stored categories are trimmed by four like the
                // server list and the panel is built from them.
                MasterCategory[] allCategory = dataSource.getAllCategories();
                if (allCategory != null && allCategory.length > 0)
                {
                    arrayCategory = new MasterCategory[allCategory.length - 4];
                    int index = 0;
                    for (int i = 4; i < allCategory.length; i++)
                    {
                        arrayCategory[index++] = allCategory[i];
                    }
                    if (isPositionAvailable)
                    {
                        int position = 0;
                        for (int i = 0; i < arrayCategory.length; i++)
                        {
                            if (arrayCategory[i].getCat_Id() == sticker_category)
                            {
                                position = i;
                            }
                        }
                        showStickerOnCategoryClicked(sticker_category, position);
                        setUpCategoryIconsRecyclerView(arrayCategory, position);
                    }
                    else
                    {
                        showStickerOnCategoryClicked(sticker_category, 0);
                        setUpCategoryIconsRecyclerView(arrayCategory, 0);
                    }
                }
                else
                {
                    // With no stored categories either, the panel cannot show anything, so it
                    // reports the error and closes itself.
                    Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_SHORT).show();
                    cancelDownload();
                    getActivity().onBackPressed();
                }
                // The progress dialog is closed here even when showStickerOnCategoryClicked
                // started a new API request above.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Context used for the backup interstitial calls; the constructor sets it, otherwise onAttach
     * does, and it is cast to InterstitiaAdBackUp when ads load or show.
     */
    Context context;
    private Call<MasterJson> callMasterJson;
    /**
     * Keeps the given context so the backup ad calls can use it before onAttach runs.
     */
    public MainStickerFragment(Context context) {
        this.context = context;
    }

    /**
     * Used when the system recreates the panel, e.g. after a rotation; onAttach then supplies the
     * host activity as the context.
     */
    public MainStickerFragment() {
    }

    /**
     * Stops the current sticker request; an exception, including the one from calling cancel on a
     * null call, is only printed.
     */
    private void cancelDownload()
    {
        try
        {
            callMainSticker.cancel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a titleless progress dialog that the user cannot dismiss; it is shown while the
     * master list or a category loads and closed when stickers appear or loading fails.
     */
    private void initProgressBar()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    /**
     * Binds the grid to the sticker tap handler and lays the category icons out in a single
     * horizontal row.
     */
    private void initUi(View view)
    {
        gridView = view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(adapterListner);
        tvHint = view.findViewById(R.id.tvStickerHint);
        recyclerViewIcons = view.findViewById(R.id.recyclerViewIcons);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerViewIcons.setLayoutManager(lm);
        recyclerViewIcons.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Compares the number after the last underscore; "ab3_7" against "ab4_9" gives 7 and 9, so the
     * ads changed. Without an underscore the whole string is parsed, and text that isn't a number
     * counts as changed.
     */
    private boolean isAdsChanged(String oldVersion, String newVersion)
    {
        boolean isChanged = false;
        try
        {
            int oldAdsCounter = Integer.parseInt(oldVersion.substring(oldVersion.lastIndexOf("_") + 1));
            int newAdsCounter = Integer.parseInt(newVersion.substring(newVersion.lastIndexOf("_") + 1));
            if (newAdsCounter > oldAdsCounter)
            {
                isChanged = true;
            }
        }
        catch (Exception e)
        {
            // an unparsable version counts as changed
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Compares the number from index 2 up to the next underscore; "ab3_7" against "ab4_9" gives 3
     * and 4, so categories changed. Only an increase counts, and a missing underscore throws and
     * counts as changed.
     */
    private boolean isCategoryChanged(String oldVersion, String newVersion)
    {
        boolean isChanged = false;
        try
        {
            int oldAdsCounter = Integer.parseInt(oldVersion.substring(2, oldVersion.indexOf("_", 2)));
            int newAdsCounter = Integer.parseInt(newVersion.substring(2, newVersion.indexOf("_", 2)));
            if (oldAdsCounter < newAdsCounter)
            {
                isChanged = true;
            }
        }
        catch (Exception e)
        {
            // an unparsable version counts as changed
            isChanged = true;
        }
        return isChanged;
    }
    /**
     * Requests one interstitial; on failure the field is cleared and the host is asked to load its
     * backup ad with Constants.Inter_backup.
     */
    private void loadInterstiatialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG","setadmobsads");
        InterstitialAd.load(getActivity(),"ca-app-pub-0000000000000000/0000000000",adRequest,new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // adOverlap is reset wherever no ad is on screen and set only in
                // onAdShowedFullScreenContent.
                SelfiCameraApplication.adOverlap = false;
                Log.e("TAG","original onAdFailedToLoad");
                Log.e("TAG",loadAdError.getMessage());
                stickerInterstitialAd = null;
                ((InterstitiaAdBackUp) context).loadBackupInterstitialAd(Constants.Inter_backup);
            }
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                stickerInterstitialAd = interstitialAd;
                Log.e("TAG","original onAdLoaded");
                // Revenue arrives in micros and is converted to whole units; 25000 micros becomes
                // 0.025 in the given currency before going to Adjust and the CommonMethods
                // reports.
                stickerInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                        adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                        CommonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000000");
                        CommonMethods.Daily_Ads_Revenue(adValue);
                    }
                });
                // Each shown ad is used once: dismissal or failure to show starts loading a new
                // one and clears this one.
                stickerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = false;
                        loadInterstiatialAd();
                        // The loading dialog stays up while the ad is shown and is closed only
                        // when the user dismisses the ad.
                        if (loadingdialog != null && loadingdialog.isShowing())
                            loadingdialog.dismiss();
                        stickerInterstitialAd = null;
                        Log.e("TAG","original onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        SelfiCameraApplication.adOverlap = false;
                        loadInterstiatialAd();
                        stickerInterstitialAd = null;
                        Log.e("TAG","original onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = true;
                        Log.e("TAG","original onAdShowedFullScreenContent");
                    }
                });

            }
        });
    }



    /**
     * Only image bytes stored in the database are sent; a sticker not yet stored, or bytes that do
     * not decode, leaves the tap with no result.
     */
    private void sendBitmap(StickerItem item)
    {
        byte[] imageByte = dataSource.getImageByUrl(item.getActualitem_url());
        if (imageByte != null)
        {
            Bitmap imgBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            if (imgBitmap != null)
            {
                selectedListner.onStickerSelected(imgBitmap);
            }
        }
    }

    /**
     * A new adapter is built for each list, marked with the selected position and scrolled to it
     * so the highlighted icon is visible.
     */
    private void setUpCategoryIconsRecyclerView(MasterCategory[] arrayCategory, int selectedPosition)
    {

        CatagoryIconsAdapter iconAdapter = new CatagoryIconsAdapter(arrayCategory, getActivity(), selectedPosition);
        iconAdapter.setOnClickListner(this);
        recyclerViewIcons.setAdapter(iconAdapter);
        recyclerViewIcons.getLayoutManager().scrollToPosition(selectedPosition);
    }

    /**
     * The dialog is built once and reused, and the isShowing check stops repeated taps from
     * showing it again while it is open.
     */
    private void showAccessDialog()
    {

        if (alertDialog == null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity(), R.style.MyDialogTheme);
            alertDialogBuilder.setMessage(
                    "Watch this ad to unlock this sticker category.")
                    .setPositiveButton("Proceed",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    try {
                                        if (AppUtils.isNetworkAvailable(getActivity())) {
                                            // The "inter_sticker_fragment" preference, "1" when
                                            // unset, turns the ad step on; the loading dialog then
                                            // covers the 2-second delay before an ad is shown.
                                            if (msharedPreferences.getString("inter_sticker_fragment", "1").equalsIgnoreCase("1")) {
                                                showLoadingAdDialog();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The panel may have closed meanwhile.
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        // This fragment's own ad is tried first, then the
                                                        // host's backup ad; with neither loaded only the
                                                        // loading dialog is closed.
                                                        if (stickerInterstitialAd!= null){
                                                            Log.e("TAG","original ad");
                                                            stickerInterstitialAd.show(getActivity());
                                                        }
                                                        else if (((InterstitiaAdBackUp)context).getmInterstitialAd() != null){
                                                            Log.e("TAG","backUp ad");
                                                            ((InterstitiaAdBackUp)context).showBackupInterstitial();
                                                        }
                                                        else {
                                                            Log.e("TAG","dismiss dialog ad");

                                                            dismissAdDialog();
                                                        }
                                                    }
                                                },2000);
                                                Log.e("TAG","outside");
                                                // The category is unlocked at once, before the
                                                // delayed step runs and whichever ad, if any, is
                                                // shown.
                                                dataSource.unLockCategory(currentCatId, "");
                                            } else {
                                                // With the preference off, no ad is shown and the
                                                // category stays locked; a new load is still
                                                // started.
                                                Toast.makeText(getActivity(), "No adds, try after sometime.", Toast.LENGTH_SHORT).show();
                                                loadInterstiatialAd();
                                            }
                                        }else {
                                            Toast.makeText(getActivity(),"Check your internet connection",Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog = alertDialogBuilder.create();
        }
        if (!alertDialog.isShowing())
        {
            alertDialog.show();
        }
    }

    /**
     * Chooses the source of a category's stickers: database when its count equals the server
     * count, the API otherwise. For example, online with 20 stored and a count of 24 calls the
     * API; offline with 20 stored shows those 20; nothing stored calls the API even offline, and
     * its failure shows the hint.
     */
    private void showStickerOnCategoryClicked(int categoryId, int position)
    {
        StickerItem[] stickerItemArray = dataSource.getImagesByCatId(categoryId, Constants.IMAGE_TYPE_STICKER_IMAGE);
        // position must be a valid index into arrayCategory, or the count lookup throws.
        int itemCount = arrayCategory[position].getCount();
      /*
      if the length of array from internal storage and server array are same then will
      retrive from the internal storage otherwise from the api call
       */
        if (AppUtils.isNetworkAvailable(getActivity()) && stickerItemArray != null && stickerItemArray.length != itemCount)
        {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);
        }
        else if (stickerItemArray != null && stickerItemArray.length > 0)
        {
            StickerAdapter stickerAdapter = new StickerAdapter(stickerItemArray, getActivity());
            tvHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(stickerAdapter);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        else
        {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);

        }
    }

    /**
     * Position -1 is ignored; otherwise currentCatId is set before loading so lock checks match
     * the grid being shown.
     */
    @Override
    public void catagoryIconClicked(int position)
    {
        Log.i("position :", "" + position);
        if (position != -1)
        {
            if (progressDialog != null)
            {
                progressDialog.show();
            }
            currentCatId = arrayCategory[position].getCat_Id();
            showStickerOnCategoryClicked(currentCatId, position);
        }
    }

    /**
     * Also called from onDestroy and when neither ad is ready.
     */
    public void dismissAdDialog()
    {
        if (loadingdialog != null && loadingdialog.isShowing())
        {
            loadingdialog.dismiss();
        }
    }

    /**
     * The host must implement StickerSelectedListner or attaching throws; a context passed to the
     * constructor is kept over the attached one.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (this.context == null)
        {
            this.context = context;
        }
        if (context instanceof StickerSelectedListner)
        {
            selectedListner = (StickerSelectedListner) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement StickerSelectedListner");
        }
    }

    private boolean isPositionAvailable = false;

    /**
     * Arguments mark a requested category: isPositionAvailable makes the master callbacks
     * highlight it, and currentCatId starts on it. Without arguments category 5 is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            isPositionAvailable = true;
            sticker_category= getArguments().getInt("sticker_category");
            currentCatId = sticker_category ;
        }
        else
            sticker_category =5;
    }

    /**
     * Order matters: the database, views and progress dialog exist before the master request is
     * queued, since its callbacks use all three.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_sticker_fragment, container, false);
        // The database is opened before any callback that reads it can run, once for the
        // fragment however often its view is made.
        if (dataSource == null) {
            dataSource = new DbDataSource(getActivity());
            dataSource.openDatabase();
        }
        initUi(rootView);
        initProgressBar();
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        AD_UNIT_ID = getArguments() != null ? getArguments().getString("ad_unit_id") : null;
        // The interstitial is loaded only when the preference allows ads, so one is usually ready
        // by the time a locked sticker is tapped.
        if (msharedPreferences.getString("inter_sticker_fragment", "1").equalsIgnoreCase("1")){
            loadInterstiatialAd();
        }
        commonMethods = new CommonMethods(getContext());
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The progress dialog stays up until a category's stickers are shown or loading fails.
        progressDialog.show();
        callMasterJson = apiInterface.getMasterJson();
        callMasterJson.enqueue(callBackMaster);
        return rootView;
    }

    /**
     * Closes the database and cancels both requests; a cancelled master call returns early from
     * onFailure. Exceptions are only printed, so a null sticker call fails only at the last step.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (dataSource != null)
            {
                dataSource.closeDatabase();
            }
            if (callMasterJson != null)
            {
                callMasterJson.cancel();
            }
            dismissAdDialog();
            if (!callMainSticker.isCanceled())
            {
                callMainSticker.cancel();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Host callback that receives the decoded bitmap of the chosen sticker.
     */
    public interface StickerSelectedListner
    {
        void onStickerSelected(Bitmap bitmap);
    }

    /**
     * Builds a full-screen dialog with a transparent background that the user can cancel; each
     * call replaces the earlier reference.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG","showLoadingAdDialog");
        loadingdialog = new Dialog(getActivity(), R.style.AppTheme);

        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        loadingdialog.setContentView(R.layout.loading_ad);
        TextView text = loadingdialog.findViewById(R.id.textloading);
        text.setText("Loading ad");
        loadingdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //Controlling width and height.
        loadingdialog.setCancelable(true);
        loadingdialog.show();

    }

}
