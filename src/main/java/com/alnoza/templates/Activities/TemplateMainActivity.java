/*
 * Builds a template browser: a horizontal row of category chips above a two-column grid in which
 * each category's templates sit under a full-width header. Both lists are filled from master
 * template JSON, read from preferences or, on first run, from a bundled asset. Tapping a chip
 * smooth-scrolls the grid to that category's header. Dragging the grid moves the chip selection to
 * match. Tapping a template opens MaskingTemplate with the stored base URL joined to its metafile.
 * The "template_main_back" preference decides both whether an AdMob interstitial is preloaded in
 * onCreate and whether back press shows it, or a backup ad, before finishing.
 */
package com.alnoza.templates.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnoza.templates.Adapters.CategoryAdapter;
import com.alnoza.templates.Adapters.DataAdapter;
import com.alnoza.templates.Adapters.RecyclerViewClickListener;
import com.alnoza.templates.Changes.Category;
import com.alnoza.templates.Changes.MasterTemplate;
import com.alnoza.templates.R;
import com.alnoza.templates.Utils_Classes.Preference;
import com.alnoza.templates.databinding.TemplateActivityMainBinding;
import com.alnoza.templates.model.CatModel;
import com.alnoza.templates.model.MyModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnonex.nativead.AdUtils;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateMainActivity extends InterstitiaAdBackUp {

    /**
     * Replaced with a new Dialog on every showLoadingAdDialog call; dismissAdDialog checks for
     * null and for isShowing, so several ad callbacks can call it without harm.
     */
    public Dialog loadingAdDialog;
    private TemplateActivityMainBinding binding;
    /**
     * Index of the first visible grid row, captured when a drag starts.
     */
    private int visibleItemPosition;
    public String mBaseUrl = null;
    /**
     * Flat grid rows in adapter order: for each category, one view-type-1 header row followed by
     * one view-type-2 row per template.
     */
    private ArrayList<MyModel> dataList = new ArrayList<>();
    /**
     * One chip per category, in the same order as the headers in dataList; the selected flag
     * drives the chip highlight.
     */
    private ArrayList<CatModel> categoryList = new ArrayList<>();
    private DataAdapter adapter;
    private CategoryAdapter catadapter;
    private LinearLayoutManager cLayoutManager;
    private GridLayoutManager mLayoutManager;
    private Context context;

    private Preference preference;

    /**
     * Debounce flag for template taps, cleared one second after it is set.
     */
    private Boolean isClicked = false;
    private MasterTemplate masterTemplate = null;
    private List<Category> templateCategories;
    private MaterialDialog dialog;
    private CommonMethods commonMethods;

    public boolean categoryClicked = false;
    /**
     * Stays null until a load succeeds, and is set back to null once the ad is dismissed or fails
     * to show, so showAd then falls through to the backup ad.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences msharedPreferences;

    private void dismissAdDialog() {
        if (loadingAdDialog != null && loadingAdDialog.isShowing()) {
            loadingAdDialog.dismiss();
        }

    }

    /**
     * Needs categoryList and dataList to be filled first, as onCreate does before calling it;
     * get(0) below throws on an empty category list, and onCreate's catch absorbs that.
     */
    private void setAdapter() {

        // One scroller is shared by the chip list and the grid; SNAP_TO_START puts the target item
        // at the leading edge rather than just inside the viewport.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(context) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                };
        // Scrolls to the first row whose header name contains the chip's name. Template rows carry
        // an empty header name, so only header rows match. For example, with A having 3 templates,
        // rows are 0 header A, 1 to 3 templates, 4 header B, so tapping B targets row 4. Because
        // contains is used, a chip name that is a substring of an earlier header matches that
        // header instead.
        RecyclerViewClickListener categoryClickListener = (view, position) -> {
            categoryClicked = true;
            for (int dataPos = 0; dataPos < dataList.size(); dataPos++) {
                if (dataList.get(dataPos).getHeaderName().contains(categoryList.get(position).getName())) {
                    smoothScroller.setTargetPosition(dataPos);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                    break;
                }
            }

            // Single selection: only the tapped chip stays selected.
            for (int i = 0; i < categoryList.size(); i++) {
                if (i == position) {
                    categoryList.get(i).setSelected(true);

                } else {
                    categoryList.get(i).setSelected(false);

                }
            }
            catadapter.notifyDataSetChanged();
        };


        RecyclerViewClickListener dataClickListener = (view, position) -> {
            try {
                mBaseUrl = preference.getString("BASEURL", "");
                // A second tap within 1000 ms of the first is ignored, which avoids opening two
                // editor screens.
                if (isClicked) return;
                isClicked = true;
                view.postDelayed(() -> {
                    isClicked = false;
                }, 1000);

                Intent intent = new Intent(getApplicationContext(), MaskingTemplate.class);
                // The base URL comes from the "BASEURL" preference, which is an empty string when
                // unset, so the extra then holds the bare metafile.
                intent.putExtra("TEMPLATE_FILE_PATH", mBaseUrl+dataList.get(position).getMetafile());
                intent.putExtra("checkPreview", dataList.get(position).getPreview());
                startActivity(intent);


            } catch (Exception e) {
                // Any failure while building the intent shows a toast and closes this screen.
                Toast.makeText(getApplicationContext() , "problem while loading data" , Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
        };

        catadapter = new CategoryAdapter(categoryList, this , categoryClickListener);
        cLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.rvCategories.setLayoutManager(cLayoutManager);
        binding.rvCategories.setAdapter(catadapter);

        // The first chip starts selected, to match the grid's initial top position.
        categoryList.get(0).setSelected(true);
        catadapter.notifyDataSetChanged();

        adapter = new DataAdapter(dataList, this , dataClickListener);
        mLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL,
                false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // header rows (view type 1) span both columns
                if (adapter.getItemViewType(position) != 1) {
                    return 1;
                }
                // Header rows return 2 and fill both columns; every other row takes one of the
                // two.
                return 2;
            }
        });

        binding.rvData.setLayoutManager(mLayoutManager);
        binding.rvData.setAdapter(adapter);

        binding.rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (binding.rvData.isEnabled()) {
                    // Chips resync only when the user starts dragging, not during flings.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The row just below the first visible one is used so that a header partly
                        // scrolled out does not decide the chip. For example, with 10 rows and
                        // first visible 4, row 5 is read; if the first visible row is the last
                        // index, the row before it is used.
                        visibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        int position = visibleItemPosition < dataList.size() - 1 ? visibleItemPosition + 1
                                : visibleItemPosition - 1;
                        // Every chip is cleared, then each chip whose name is contained in that
                        // row's category is selected and scrolled into view in the chip row.
                        for (int i = 0; i < categoryList.size(); i++) {
                            categoryList.get(i).setSelected(false);
                            if (dataList.get(position).getCategoryname().contains(categoryList.get(i).getName())) {
                                categoryList.get(i).setSelected(true);
                                smoothScroller.setTargetPosition(i);
                                cLayoutManager.startSmoothScroll(smoothScroller);
                                catadapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                Log.e("TAGS", "dx:: "+dx+" dy: "+dy);
                super.onScrolled(recyclerView, dx, dy);


            }
        });

    }


    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        // Once the ad has loaded, the callback stores it, attaches revenue reporting and attaches
        // show/dismiss handling. If loading fails, the base class's backup interstitial is loaded
        // instead.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");
                        mInterstitialAd.setOnPaidEventListener(adValue -> {
                            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                            // Converts micros to currency units, e.g. 1,500,000 micros becomes
                            // 1.5.
                            double revenue = adValue.getValueMicros() / 1000000d;
                            adRevenue.setRevenue(revenue, adValue.getCurrencyCode());
                            Adjust.trackAdRevenue(adRevenue);
                            commonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000000");
                            CommonMethods.Daily_Ads_Revenue(adValue);
                        });
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // adOverlap is true only while the full-screen ad is up; both the
                                // dismiss path and the failure path reset it.
                                SelfiCameraApplication.adOverlap=false;
                                dismissAdDialog();
                                mInterstitialAd = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap=false;
                                dismissAdDialog();
                                mInterstitialAd = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                SelfiCameraApplication.adOverlap=true;
                                Log.e("TAG", "original onAdShowedFullScreenContent");

                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        SelfiCameraApplication.adOverlap=false;

                        Log.e("TAG", "original onAdFailedToLoad");
                        Log.e("TAG", loadAdError.getMessage());


                        mInterstitialAd = null;
                        loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }

                });
    }


    /**
     * Shows the loading overlay and, after a 1000 ms delay, shows the primary ad if one is loaded,
     * otherwise the backup ad if present. Every branch finishes the activity.
     */
    private void showAd() {
        showLoadingAdDialog();


        new Handler().postDelayed(() -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(TemplateMainActivity.this);
                dismissAdDialog();
                // finish runs right after show is requested, so the user returns to the previous
                // screen once the ad closes.
                finish();
            } else if (getmInterstitialAd() != null) {
                showBackupInterstitial();
                dismissAdDialog();
                finish();
            } else {
                dismissAdDialog();
                finish();
            }

        }, 1000);
    }

    /**
     * Blocking progress dialog that neither a touch outside nor back can close; dismissDialog
     * relies on this having run first, since dialog starts as null.
     */
    private void showDialog() {
        dialog = new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .title(R.string.fetching)
                .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .content(R.string.please_wait)
                .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Reports false when there is no active network or when the lookup throws.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The default "1" means that when the key is unset, back press goes through the ad path;
        // any other value gives normal back navigation.
        if (msharedPreferences.getString("template_main_back", "1").equalsIgnoreCase("1")) {
            showAd();
        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.template_activity_main);
        context = this;
        preference = new Preference(this);
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        // Uses the same key as onBackPressed, so an interstitial is preloaded only when back press
        // will try to show it.
        if (msharedPreferences.getString("template_main_back","1").equalsIgnoreCase("1")){
            setAdmobAds();}

        commonMethods = new CommonMethods(context);

        try {
            // The cached copy is preferred. readJSONFromAsset stores the asset text under
            // "MasterTemplate1", so later launches skip the asset.
            String userDataString = preference.getString("MasterTemplate1", "");
            if (userDataString.isEmpty()) {
                userDataString = readJSONFromAsset();
            }
            Gson gson = new Gson();
            Category category = null;
            masterTemplate = gson.fromJson(userDataString, new TypeToken<MasterTemplate>() {
            }.getType());
            // If the JSON is missing or malformed, this or a later step throws, and the catch
            // below leaves both lists unbound.
            templateCategories = masterTemplate.getCategories();
            for (int i = 0; i < templateCategories.size(); i++) {
                category = new Category();
                category.setCatName(templateCategories.get(i).getCatName());
                category.setTemplates(templateCategories.get(i).getTemplates());
                // Chip and header names are both trimmed, which keeps the substring matches in the
                // two listeners consistent.
                categoryList.add(new CatModel(false, templateCategories.get(i).getCatName().trim()));
                for (int j = 0; j < templateCategories.get(i).getTemplates().size(); j++) {
                    // The header is added only before a category's first template, so a category
                    // with no templates gets a chip but no header, and tapping that chip scrolls
                    // nowhere.
                    if (j == 0) {
                        dataList.add(new MyModel(1, templateCategories.get(i).getCatName().trim(), templateCategories.get(i).getCatName().trim(), " ", "", "", false));
                        dataList.add(new MyModel(2, "", templateCategories.get(i).getCatName().trim(), templateCategories.get(i).getTemplates().get(j).getDrawable(), templateCategories.get(i).getTemplates().get(j).getPreview(), templateCategories.get(i).getTemplates().get(j).getMetafile(), false));
                    } else {
                        dataList.add(new MyModel(2, "", templateCategories.get(i).getCatName().trim(), templateCategories.get(i).getTemplates().get(j).getDrawable(), templateCategories.get(i).getTemplates().get(j).getPreview(), templateCategories.get(i).getTemplates().get(j).getMetafile(), false));
                    }
                }
            }
            String jsonTemplate = gson.toJson(templateCategories);
            String masterTemplateJson = gson.toJson(masterTemplate);
            // Stores the parsed base URL that each template tap reads back, and saves the parsed
            // template data again as JSON under "collageTemplate" and "masterTemplate".
            preference.putString("BASEURL", masterTemplate.getBaseurl());
            preference.putString("collageTemplate", jsonTemplate);
            preference.putString("masterTemplate", masterTemplateJson);

            setAdapter();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
     * null on IOException, which makes parsing in onCreate fail.
     */
    public String readJSONFromAsset() {
        try {
            InputStream is = getAssets().open( "masterTemplate.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String jsonData = new String(buffer, "UTF-8");
            preference.putString( "MasterTemplate1", jsonData);
            return jsonData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Full-screen overlay with a transparent window background; it can be cancelled with back, and
     * the delayed showAd step still runs if it is.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        loadingAdDialog = new Dialog(this, R.style.AppTheme);
        try {
            loadingAdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingAdDialog.setContentView(R.layout.loading_ad);
        TextView textView = loadingAdDialog.findViewById(R.id.textloading);
        textView.setText("Loading ad");
        loadingAdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingAdDialog.setCancelable(true);
        loadingAdDialog.show();

    }
}
