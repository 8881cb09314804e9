/*
 * Runs the photo editing screen. It loads the image named by the "imagePath" extra, scales it and
 * saves a working copy, then shows the copy under a sticker layer. On Android Q and above the copy
 * goes to MediaStore; below that it goes to a temp folder. Toolbar buttons either open an editing
 * fragment in a shared container or start the sticker, text and uCrop rotation activities. Each
 * result replaces resultPath, resultUri and the shown bitmap, and the next tool starts from them.
 * Sharing captures the sticker container as one bitmap, saves it and opens the share screen, with
 * optional interstitial ads around sharing and leaving.
 */
package com.evnonex.photoeditorformen.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.out.multitouch.ClipArt;
import com.evnonex.nativead.AdUtils;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.fragments.AdjustFragment;
import com.evnonex.photoeditorformen.fragments.BlemishFragment;
import com.evnonex.photoeditorformen.fragments.BlurFragment;
import com.evnonex.photoeditorformen.fragments.CropFragment;
import com.evnonex.photoeditorformen.fragments.LiveFiltersFragment;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.stickerlib.ui.MainStickerActivity;
import com.evnonex.stickerlib.ui.MainStickerFragment;
import com.evnonex.stickerlib.ui.TextActivity;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.Photoshare;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * Serves as the click listener for the toolbar, the callback target of the five editing fragments
 * and the listener for stickers picked in the in-activity sticker panel.
 */
public class EditorActivity extends FileHandlerActivity implements View.OnClickListener,
        AdjustFragment.EffectsClickListner,BlurFragment.EffectsClickListner,CropFragment.EffectsClickListner,
        LiveFiltersFragment.EffectsClickListner,BlemishFragment.EffectsClickListner,MainStickerFragment.StickerSelectedListner{
    /**
     * All seven tool buttons start hidden; handleEditOptions shows only the ones named in the
     * "editOptions" extra.
     */
    TextView btnAdjust,btnFilters,btnText,btnStickers,btnCrop,btnRotate,btnFocus;
    FloatingActionButton btnShare;
    /**
     * Displays the current working bitmap; its image matrix is also used to size textStickerLayout
     * to the area the picture actually covers.
     */
    ImageView imageContainer;
    /**
     * Resized on every layout pass to the on-screen size of the photo; disableall walks its
     * ClipArt children.
     */
    FrameLayout textStickerLayout;
    /**
     * MediaStore entries created on Q and above during this session, deleted when the user
     * confirms leaving; static, so onCreate gives it a fresh list each time.
     */
    public static ArrayList<Uri> allTempPaths;
    /**
     * Please-wait dialog shown by showDialog while SavePictureTask runs and closed in its
     * onPostExecute.
     */
    private MaterialDialog dialog;
    /**
     * Static screen area, set in onCreate only when not in focusTemplate mode.
     */
    public static int availableWidth, availableHeight;
    /**
     * Holds the "inter_editor_back" and "inter_editor_share" flags; a missing key reads as "1", so
     * ads are on unless the stored value differs.
     */
    private SharedPreferences msharedPreferences;
    /**
     * Current working image as a uri; rotation reads it, and every fragment gets it as "srcUri".
     */
    private Uri resultUri;
    /**
     * Current working image as a string, passed to fragments as "srcPath"; on Q and above it can
     * be a content uri string rather than a file path.
     */
    private String resultPath;
    FrameLayout fragmentLayout;
    RelativeLayout stickerContainer;
    /**
     * Last tool opened; its enum name is the back-stack name searched for in swapToFragmentView.
     */
    private FragmentsList currentFragment = FragmentsList.ADJUST;
    /**
     * Back-press interstitial, null until loaded and again after it is dismissed or fails to show,
     * so each loaded ad is shown at most once.
     */
    private InterstitialAd interstitialBackAd;
    /**
     * Share interstitial with the same null-until-loaded and null-after-use lifecycle as
     * interstitialBackAd.
     */
    private InterstitialAd interstitialShareAd;
    private CommonMethods commonMethods;
    private Context context;
    FileHandlerActivity fileHandlerActivity;
    /**
     * Debounce flag for text, stickers and share: set on click and cleared by a runnable posted
     * 1000 ms later, so clicks in between are ignored.
     */
    private boolean isClicked;
    /**
     * Static so that the static dismissAdDialog can close it from ad callbacks.
     */
    private static Dialog loadingdialog;
    private final int STICKER_REQUEST_CODE = 11;
    FloatingActionButton stickerCancel;
    private StickerView stickerView;



    FloatingActionButton stickerDone;
    /**
     * Shared by the done and cancel buttons. Both deselect stickers, hide the sticker panel and
     * its buttons, and only then wire the tool listeners, so the toolbar does nothing while a
     * panel opened by showStickerPanel is up.
     */
    private View.OnClickListener floatingListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            stickerView.enableAll(false);
            stickerView.invalidate();
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
            stickerCancel.setVisibility(View.GONE);
            stickerDone.setVisibility(View.GONE);
            setonClickListeners();
        }
    };



    /**
     * Copied from the "blur" extra. The value "focusTemplate" opens the focus tool at once, keeps
     * share hidden and sends the focus result straight to sharing.
     */
    String  focusClicked="";  // focusTemplate



    /**
     * The order matters: initView must precede every view access, and loadBitmap must set
     * resultUri and resultPath before swapToFragmentView reads them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Shared flag that the ad callbacks set to true while an interstitial covers the screen;
        // it starts false here.
        SelfiCameraApplication.adOverlap=false;
        context = this;
        fileHandlerActivity = this;
        allTempPaths = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initView();

        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        focusClicked = getIntent().getStringExtra("blur");



        // Each interstitial starts loading now so it is ready by the time back or share is
        // pressed.
        if (msharedPreferences.getString("inter_editor_back","1").equalsIgnoreCase("1")) {
            loadInterstiatialAd();
        }
        if (msharedPreferences.getString("inter_editor_share","1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }
        commonMethods = new CommonMethods(context);
        // Besides decoding, this saves the working copy and sets resultUri and resultPath.
        Bitmap bitmap = loadBitmap();

        initStickerView() ;

        // A null or recycled bitmap means decoding or saving failed, so the screen closes instead
        // of showing an empty editor.
        if(bitmap == null || bitmap.isRecycled()){
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            finish();
        }else {


            // In focusTemplate mode the preview stays empty and the focus fragment shows the image
            // itself.
            if(!focusClicked.equals("focusTemplate")) {
                imageContainer.setImageBitmap(bitmap);
            }


            // Maps the drawable's intrinsic bounds through the image matrix to get its displayed
            // size. For example, a 1000x500 drawable shown at scale 0.5 gives a 500x250 text
            // layer. With no drawable set, as in focusTemplate mode, getDrawable returns null and
            // the exception is caught.
            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(()->{

                try {
                    RectF rect = new RectF();

                    rect.right = imageContainer.getDrawable ().getIntrinsicWidth ();
                    rect.bottom = imageContainer.getDrawable ().getIntrinsicHeight ();
                    Matrix matrix = imageContainer.getImageMatrix ();

                    matrix.mapRect (rect);
                    textStickerLayout.getLayoutParams ().height = (int) rect.height ();
                    textStickerLayout.getLayoutParams ().width = (int) rect.width ();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });




            // Runs before the toolbar setup; when no sticker category is requested it wires the
            // tool listeners at once.
            showStickerPanel();

            // Every tool is hidden first so that only the options listed in the intent end up
            // visible.
            hideEditOptions();
            //show available options
            handleEditOptions(getIntent());
            // In focusTemplate mode share stays hidden until an effect is applied, and the focus
            // tool opens without a toolbar click.
            if(focusClicked.equals("focusTemplate")) {

                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.FOCUS);

            }else {

                // dpToPx converts dp to pixels with the system density. For example, at density
                // 3.0 this subtracts 12 px and 327 px from the inherited width and height.
                availableWidth = width - dpToPx(this, 4);
                availableHeight = height - dpToPx(this, 109);
                // Tapping the photo area outside a sticker deselects all stickers.
                stickerContainer.setOnClickListener(this);
            }
        }
    }

    /**
     * With a "sticker_category" extra, adds MainStickerFragment with that category and shows done
     * and cancel; the tool listeners are then wired only when one of those is pressed. The default
     * of 5 applies only if the extra cannot be read as an int.
     */
    private void showStickerPanel() {
        if(getIntent()!=null && getIntent().hasExtra("sticker_category")){
            int categoryId = getIntent().getIntExtra("sticker_category",5);
            MainStickerFragment stickerFragment = new MainStickerFragment(context);

            Bundle bundle = new Bundle();
            bundle.putInt("sticker_category",categoryId);
            stickerFragment.setArguments(bundle);

            // commitAllowingStateLoss lets the add proceed even if the activity state has already
            // been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sticker_fragment_holder,stickerFragment,MainStickerFragment.class.getSimpleName())
                    .commitAllowingStateLoss();


            stickerDone.setVisibility(View.VISIBLE);
            stickerCancel.setVisibility(View.VISIBLE);

        }else{
            stickerDone.setVisibility(View.GONE);
            stickerCancel.setVisibility(View.GONE);
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
            // With no sticker panel to close, the tools are enabled at once.
            setonClickListeners();
        }
    }

    /**
     * Sets up the sticker layer: a transparent background so the photo shows through, and unlocked
     * so stickers can be moved. Of the callbacks, only onStickerClicked does anything: it turns
     * controls back on after a tap elsewhere turned them off.
     */
    private void initStickerView() {
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.controlBorders(true, true);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                stickerView.enableAll(true);
                stickerView.invalidate();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }


        });
    }

    /**
     * Must run before any other method touches a view field. It also attaches floatingListner to
     * both panel buttons.
     */
    private void initView() {
        textStickerLayout = findViewById(R.id.text_sticker_layout);
        stickerContainer = findViewById(R.id.stickerContainer);
        fragmentLayout = findViewById(R.id.edit_fragment_layout);
        btnAdjust = findViewById(R.id.text_adjust);
        btnFilters = findViewById(R.id.text_filters);
        btnText = findViewById(R.id.text_text);
        btnStickers = findViewById(R.id.text_stickers);
        btnFocus = findViewById(R.id.text_focus);
        btnCrop = findViewById(R.id.text_crop);
        btnRotate = findViewById(R.id.text_rotate);
        imageContainer = findViewById(R.id.edit_imageview);
        btnShare = findViewById(R.id.btn_share);
        stickerView = findViewById(R.id.sticker_view);
        stickerDone = findViewById(R.id.floating_sticker_frag_done);
        stickerCancel  = findViewById(R.id.floating_sticker_frag_close);
        stickerCancel.setOnClickListener(floatingListner);
        stickerDone.setOnClickListener(floatingListner);
    }


    /**
     * ADJUST, FILTERS, CROP and FOCUS reuse a fragment found under their LAYOUT_ID, or else build
     * one with srcPath and srcUri and register this activity as its listener. A reused fragment
     * keeps the arguments it was built with. BLEMISH always gets a new fragment. The chosen
     * fragment then replaces the content of the shared container.
     */
    @SuppressLint("ResourceType")
    public void swapToFragmentView(FragmentsList fragment) {
        Fragment frag = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        if (FragmentsList.ADJUST == fragment) {
            frag = fragmentManager.findFragmentById(AdjustFragment.LAYOUT_ID);
            if (frag == null) {
                frag = new AdjustFragment();

                bundle.putString("srcPath", resultPath);
                // resultUri must be non-null here; loadBitmap sets it in onCreate.
                bundle.putString("srcUri", resultUri.toString());
                frag.setArguments(bundle);

                ((AdjustFragment) frag).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.FILTERS == fragment) {
            frag = fragmentManager.findFragmentById(LiveFiltersFragment.LAYOUT_ID);
            if (frag == null) {
                frag = new LiveFiltersFragment();

                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                frag.setArguments(bundle);

                ((LiveFiltersFragment) frag).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.CROP == fragment) {
            frag = fragmentManager.findFragmentById(CropFragment.LAYOUT_ID);
            if (frag == null) {
                frag = new CropFragment();

                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                // The crop fragment also receives a fixed "bodyType" value of "Beard".
                bundle.putString("bodyType", "Beard");
                frag.setArguments(bundle);
                ((CropFragment) frag).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.FOCUS == fragment) {
            frag = fragmentManager.findFragmentById(BlurFragment.LAYOUT_ID);
            if (frag == null) {
                frag = new BlurFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                // The focus fragment receives the mode flag, so it knows when it is running as a
                // focusTemplate.
                bundle.putString("blur",focusClicked);
                frag.setArguments(bundle);

                ((BlurFragment) frag).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.BLEMISH == fragment) {
            frag = new BlemishFragment();
            bundle.putString("srcPath", resultPath);
            bundle.putString("srcUri", resultUri.toString());
            frag.setArguments(bundle);
            ((BlemishFragment) frag).setOnEfectClickListner(this);
        } else
            throw new IllegalStateException("Unrecognized ScreenList type");
        currentFragment = fragment;
        FragmentManager.BackStackEntry existing = null;
        // Looks for a back-stack entry named after this tool; if one is found, it and every entry
        // above it are popped before the new fragment is shown.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backStackEntryAt =
                    fragmentManager.getBackStackEntryAt(i);
            if (backStackEntryAt.getName().equals(currentFragment.name())) {
                existing = backStackEntryAt;
                break;
            }
        }
        if (existing != null) {
            fragmentManager.popBackStack(currentFragment.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The container is made visible for each tool; onEffectCancel hides it again.
        fragmentLayout.setVisibility(View.VISIBLE);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        fragmentTransaction.replace(R.id.edit_fragment_layout, frag);
        // A plain commit throws if it runs after the activity state has been saved.
        fragmentTransaction.commit();
        invalidateOptionsMenu();
    }

    /**
     * Compares each option, ignoring case, with AppUtils.EDIT_OPTIONS entries 0 to 6. These map in
     * order to adjust, filters, text, stickers, crop, rotate and focus. Unknown strings are
     * ignored, and a missing extra leaves every tool hidden. The blemish button is not touched
     * here.
     */
    private void handleEditOptions(Intent intent) {
        String[] editOptions = intent.getStringArrayExtra("editOptions");
        if (editOptions != null) {
            for (String option : editOptions
            ) {
                if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[0])) {
                    btnAdjust.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[1])) {
                    btnFilters.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[2])) {
                    btnText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[3])) {
                    btnStickers.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[4])) {
                    btnCrop.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[5])) {
                    btnRotate.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[6])) {
                    btnFocus.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Also wires the blemish button and reveals share, which the sticker panel kept hidden.
     */
    private void setonClickListeners() {
        btnAdjust.setOnClickListener(this);
        btnFilters.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnStickers.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnFocus.setOnClickListener(this);
        findViewById(R.id.text_blemish).setOnClickListener(this);
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener(this);
    }

    /**
     * The blemish and share buttons are left as they are.
     */
    private void hideEditOptions() {
        btnAdjust.setVisibility(View.GONE);
        btnFilters.setVisibility(View.GONE);
        btnText.setVisibility(View.GONE);
        btnStickers.setVisibility(View.GONE);
        btnCrop.setVisibility(View.GONE);
        btnRotate.setVisibility(View.GONE);
        btnFocus.setVisibility(View.GONE);
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * UCrop.RESULT_ERROR is checked first because it is not RESULT_OK. Request codes:
     * UCrop.REQUEST_CROP comes from startRotation, 8 from launchStickers and 2 from the text
     * button. Cancelled results only bring share back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        btnShare.setVisibility(View.VISIBLE);
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        } else {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case UCrop.REQUEST_CROP:
                            handleCropResult(data);
                            break;
                        // result of the sticker picker
                        case 8:
                            if (data != null) {
                                // The picker returns the sticker as encoded image bytes under
                                // "stickerImage", which are decoded into a bitmap here.
                                byte[] byteArray = data.getByteArrayExtra("stickerImage");
                                Bitmap sticker = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                loadStcker(sticker);
                            }
                            break;
                        case 2:
                            getText(data);
                            break;

                    }
            }
        }
    }

    /**
     * Builds a text sticker from the TextActivity result. A null "typeface" means the default
     * font; otherwise the value is an asset path to load. A color of 0, which is also what a
     * missing extra gives, becomes opaque black.
     */
    private void getText(Intent data) {
        if (data != null) {
            String enterText = data.getExtras().getString("text");
            String fontpath;
            Typeface typeface;
            if (data.getExtras().getString("typeface") == null) {
                fontpath = "";
                typeface = Typeface.DEFAULT;
            } else {
                fontpath = data.getExtras().getString("typeface");
                typeface = Typeface.createFromAsset(getAssets(), fontpath);
            }
            int size = data.getExtras().getInt("textsize");
            int color = data.getExtras().getInt("textcolor");
            if (color == 0) {
                color = Color.BLACK;
            }

            TextSticker textSticker = new TextSticker(this);
            textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background));
            textSticker.setText(enterText);
            // The text is centered, and 98 caps the size that resizeText may choose.
            textSticker.setMaxTextSize(98);
            textSticker.setTextColor(color);
            textSticker.setTypeface(typeface);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            stickerView.addSticker(textSticker);
        }
    }

    /**
     * Wraps the picked bitmap in a BitmapDrawable and adds it to the sticker layer as a new
     * sticker.
     */
    @SuppressLint("WrongConstant")
    private void loadStcker(Bitmap sticker) {
        Drawable drawableBitmap =  new BitmapDrawable(getResources(), sticker);
        stickerView.addSticker(new BitmapStickerIcon(drawableBitmap, 17));
    }

    /**
     * Loads the back-press interstitial. On success it stores the ad and attaches revenue and
     * full-screen callbacks. On failure it loads the AdUtils.Inter_backup ad instead, which showAd
     * finds through getmInterstitialAd.
     */
    private void loadInterstiatialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(EditorActivity.this, "YOUR_BACK_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        interstitialBackAd = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");





                        //Revenue
                        interstitialBackAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                // Converts micros to currency units, e.g. 2,500,000 micros becomes
                                // 2.5.
                                adRevenue.setRevenue(adValue.getValueMicros()/1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);

                                commonMethods.Paid_Ad_Impression(adValue,"YOUR_BACK_INTERSTITIAL_AD_UNIT_ID");
                                commonMethods.Daily_Ads_Revenue(adValue);
                            }
                        } );

                        interstitialBackAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Closing the ad clears the overlap flag, closes the loading
                                // dialog and drops the ad so it is not shown twice.
                                SelfiCameraApplication.adOverlap=false;

                                dismissAdDialog();
                                interstitialBackAd = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap=false;

                                dismissAdDialog();
                                interstitialBackAd = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set while the ad is on screen; the dismiss and failure callbacks
                                // reset it.
                                SelfiCameraApplication.adOverlap=true;

                                Log.e("TAG", "original onAdShowedFullScreenContent");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", "original onAdFailedToLoad");
                        SelfiCameraApplication.adOverlap=false;

                        Log.e("TAG", loadAdError.getMessage());
                        interstitialBackAd = null;

                        loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }
                });
    }

    /**
     * Loads the share interstitial, following the same path as loadInterstiatialAd but storing
     * into interstitialShareAd.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(EditorActivity.this, "YOUR_SHARE_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        interstitialShareAd = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");


                        //Revenue
                        interstitialShareAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                adRevenue.setRevenue(adValue.getValueMicros()/1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);


                                commonMethods.Paid_Ad_Impression(adValue,"YOUR_SHARE_INTERSTITIAL_AD_UNIT_ID");
                                commonMethods.Daily_Ads_Revenue(adValue);
                            }
                        } );

                        interstitialShareAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SelfiCameraApplication.adOverlap=false;

                                dismissAdDialog();
                                interstitialShareAd = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap=false;

                                dismissAdDialog();
                                interstitialShareAd = null;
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
                        Log.e("TAG", "original onAdFailedToLoad");
                        SelfiCameraApplication.adOverlap=false;

                        Log.e("TAG", loadAdError.getMessage());
                        interstitialShareAd = null;

                        // fileHandlerActivity is this activity, so this is the same backup load
                        // the back-press path uses.
                        fileHandlerActivity.loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }
                });
    }

    /**
     * Request code 8 is the one onActivityResult decodes as a sticker.
     */
    private void launchStickers() {
        startActivityForResult(new Intent(EditorActivity.this,MainStickerActivity.class),8);

    }



    /**
     * Deselects every ClipArt child of textStickerLayout; onClick calls it before handling any
     * button.
     */
    public void disableall() {
        for (int childCount = 0; childCount < textStickerLayout.getChildCount(); childCount++) {
            if (textStickerLayout.getChildAt(childCount) instanceof ClipArt) {
                ((ClipArt) textStickerLayout.getChildAt(childCount)).disableAll();
            }
        }
    }

    /**
     * Renders one line of text into a bitmap just large enough to hold it. The height is |ascent|
     * + descent, rounded. For example, ascent -30 and descent 8 give baseline 30 and height 38.
     * Text that measures 0 wide, such as an empty string, returns null.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float baseline = Math.abs(paint.ascent()); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        if (width == 0) {
            return null;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Drawing at the baseline offset keeps the ascenders inside the top edge.
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * super is not called, so back always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        launchExitDialog("editor_backpress");
    }

    /**
     * Asks before leaving. On yes, "focusTemplate" just closes. "editor_backpress" deletes the
     * temp copies and shows the back ad when its flag is on. Any other value deletes the temp
     * copies and closes. No just dismisses the dialog.
     */
    private void launchExitDialog(String moduleClicked) {
        // custom dialog
        final Dialog dialog = new Dialog(this,R.style.Theme_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.handsome_exit_confirm_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        TextView progressDialogText = dialog.findViewById(R.id.progressDialogText);
        progressDialogText.setText(R.string.confirm);
        TextView progressDialogText2 = dialog.findViewById(R.id.progressDialogText2);
        progressDialogText2.setText(R.string.leave_page);
        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (moduleClicked)
                {
                    case "focusTemplate":
                    {
                        dialog.dismiss();
                        finish();
                        break;
                    }

                    case "editor_backpress":
                    {
                        // Only Q and above put entries in allTempPaths. A SecurityException on one
                        // uri is swallowed so the loop goes on to the rest.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                            if (allTempPaths != null) {
                                for (Uri uri : allTempPaths
                                ) {
                                    try {
                                        getApplicationContext().getContentResolver().delete(uri, null, null);
                                    } catch (SecurityException e) {
                                    }
                                }
                            }
                        }
                        try {
                            deleteFolder(new File(AppUtils.TEMP_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (msharedPreferences.getString("inter_editor_back","1").equalsIgnoreCase("1")) {
                            // showAd finishes the activity itself after its delay.
                            showAd();
                        }else {
                            finish();
                        }

                        break;
                    }
                    default:
                    {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                            if (allTempPaths != null) {
                                for (Uri uri : allTempPaths
                                ) {
                                    try {
                                        getApplicationContext().getContentResolver().delete(uri, null, null);
                                    } catch (SecurityException e) {
                                    }
                                }
                            }
                        }
                        try {
                            deleteFolder(new File(AppUtils.TEMP_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        finish();
                    }
                }
            }
        });
        dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * Shows the loading dialog, then after 1000 ms shows the primary back ad, or else the backup
     * ad, or else just closes the dialog. The activity finishes in every case, and the ad
     * callbacks close the loading dialog when the ad goes away.
     */
    private void showAd() {
        showLoadingAdDialog();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (interstitialBackAd != null) {
                    interstitialBackAd.show(EditorActivity.this);
                    finish();
                } else {
                    if (getmInterstitialAd() != null ) {
                        showBackupInterstitial();
                        finish();
                    } else {
                        dismissAdDialog();
                        finish();
                    }
                }

            }
        }, 1000);
    }

    /**
     * A full-screen "Loading ad" dialog, kept in the static field so dismissAdDialog can reach it.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        loadingdialog = new Dialog(this, R.style.AppTheme);
        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingdialog.setContentView(R.layout.loading_ad);
        TextView textView_loading_ad = loadingdialog.findViewById(R.id.textloading);
        textView_loading_ad.setText("Loading ad");
        loadingdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();
    }

    /**
     * Null-safe; it dismisses only when the dialog is showing.
     */
    public static void dismissAdDialog() {
        if (loadingdialog != null) {
            if (loadingdialog.isShowing()) {
                loadingdialog.dismiss();
            }
        }
    }

    /**
     * Fragment tools disable the toolbar and hide share until onEffectApplied or onEffectCancel
     * restores them. Text, stickers and share are debounced for 1000 ms. Rotate hides share until
     * onActivityResult shows it again.
     */
    @Override
    public void onClick(View view) {
        disableall();
        int id = view.getId();
        if (id == R.id.text_adjust) {
            disableOnClicks();
            btnShare.setVisibility(View.INVISIBLE);
            swapToFragmentView(FragmentsList.ADJUST);
        } else if (id == R.id.text_filters) {
            disableOnClicks();
            btnShare.setVisibility(View.INVISIBLE);
            swapToFragmentView(FragmentsList.FILTERS);
        } else if (id == R.id.text_text) {
            if (isClicked) {
                return;
            }
            isClicked = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 1000);
            startActivityForResult(new Intent(this, TextActivity.class), 2);
        } else if (id == R.id.text_stickers) {
            if (isClicked) {
                return;
            }
            isClicked = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 1000);
            launchStickers();
        } else if (id == R.id.text_crop) {
            disableOnClicks();
            btnShare.setVisibility(View.INVISIBLE);

            swapToFragmentView(FragmentsList.CROP);
        } else if (id == R.id.btn_share) {
            // Share stays visible here, so repeated taps reach the debounce check.
            btnShare.setVisibility(View.VISIBLE);

            if (isClicked) {
                return;
            }
            isClicked = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 1000);

            // Captures and saves the edited picture, then opens the share screen.
            new SavePictureTask().execute();
        } else if (id == R.id.text_focus) {
            disableOnClicks();
            btnShare.setVisibility(View.INVISIBLE);
            swapToFragmentView(FragmentsList.FOCUS);
        } else if (id == R.id.text_blemish) {
            disableOnClicks();
            btnShare.setVisibility(View.INVISIBLE);
            swapToFragmentView(FragmentsList.BLEMISH);
        } else if (id == R.id.text_rotate) {
            // Rotate does not disable the other tools, because it leaves this activity for uCrop.
            btnShare.setVisibility(View.INVISIBLE);
            startRotation(resultUri);
        } else if (id == R.id.stickerContainer) {
            stickerView.enableAll(false);
            stickerView.invalidate();
        }
    }

    /**
     * Counterpart of enableOnClick; the blemish button is not included in either.
     */
    private void disableOnClicks() {
        btnAdjust.setEnabled(false);
        btnFilters.setEnabled(false);
        btnText.setEnabled(false);
        btnStickers.setEnabled(false);
        btnCrop.setEnabled(false);
        btnRotate.setEnabled(false);
        btnFocus.setEnabled(false);
    }

    private void enableOnClick() {
        btnAdjust.setEnabled(true);
        btnFilters.setEnabled(true);
        btnText.setEnabled(true);
        btnStickers.setEnabled(true);
        btnCrop.setEnabled(true);
        btnRotate.setEnabled(true);
        btnFocus.setEnabled(true);
    }

    /**
     * Starts uCrop on the current image. On Q and above the source is first copied to a cache
     * JPEG, and the output is a randomly named PNG in the cache. Below Q the source is used
     * directly and the output is ROTATE.png in the temp folder, replaced on each run. The result
     * comes back under UCrop.REQUEST_CROP.
     */
    private void startRotation(Uri selectedFilePath) {
        Uri destinationUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            destinationUri = Uri.fromFile(new File(getExternalCacheDir() + File.separator + AppUtils.ROTATE + UUID.randomUUID().toString() + ".png"));
            selectedFilePath = Uri.fromFile(getFilePathFromBitmapQ(selectedFilePath));
        }else {
            File path = new File(AppUtils.TEMP_PATH);

            if (!path.exists()) {
                path.mkdirs();
            }

            destinationUri = Uri.fromFile(new File(AppUtils.TEMP_PATH, AppUtils.ROTATE + ".png"));
        }
        UCrop uCrop = UCrop.of(selectedFilePath, destinationUri);
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);
        uCrop.start(this);
    }

    // copies the image behind the uri into a jpeg file in the external cache
    private File getFilePathFromBitmapQ(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        File file = new File(getExternalCacheDir() + File.separator + "testimage.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Opens the crop frame at a 1:1 ratio.
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {

        uCrop = uCrop.withAspectRatio(1f, 1f);

        return uCrop;
    }

    /**
     * Sets PNG output, keeps the bottom controls and enables free-style cropping, so the frame can
     * be resized away from the initial square.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);


        return uCrop.withOptions(options);
    }

    /**
     * A non-cancelable please-wait dialog; touches outside it are ignored too.
     */
    private void showDialog() {
        dialog = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(this, R.color.white))
                .titleColor(ContextCompat.getColor(this, R.color.textColorSecondary))
                .content(R.string.please_wait)
                .contentColor(ContextCompat.getColor(this, R.color.textColorSecondary))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * Exceptions, for example when no dialog was ever shown, are only printed.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the "imagePath" image at a target size of width/1.5, e.g. 1080 becomes 720. It then
     * saves the working copy that later tools edit. On failure it shows a toast and finishes,
     * returning whatever was decoded before the error, possibly null.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            String path = getIntent().getStringExtra("imagePath");
            bitmap = getScaledBitamp(path, (int) (width/1.5f));


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                resultUri = saveImagetoGallery(AppUtils.APP_NAME,bitmap, UUID.randomUUID().toString());
                if(allTempPaths!=null){
                    allTempPaths.add(resultUri);
                }


                // On Q and above the stored "path" is the content uri string, and fragments
                // receive it as srcPath.
                resultPath = String.valueOf(resultUri);
            }else {
                resultPath = saveBitmap(AppUtils.TEMP_PATH,bitmap);

                resultUri = Uri.fromFile(new File(resultPath));
            }



        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            finish();
        }
        return bitmap;
    }

    /**
     * Shows uCrop's error message when one is available, otherwise a generic message.
     */
    private void handleCropError(@NonNull Intent result) {
        btnShare.setVisibility(View.VISIBLE);

        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(EditorActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(EditorActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The output uri is a file uri, built with Uri.fromFile in startRotation, so getPath gives a
     * path that BitmapFactory can decode.
     */
    private void handleCropResult(@NonNull Intent result) {
        btnShare.setVisibility(View.VISIBLE);
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            this.resultUri = resultUri;
            resultPath = resultUri.getPath();
            setResultBitmap(resultPath);
        } else {
            Toast.makeText(this, R.string.roatateFail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the value as a file path. If that yields nothing, as with a content uri string, it
     * falls back to setImageURI with the value parsed as a uri.
     */
    private void setResultBitmap(String resultPath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(resultPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            imageContainer.setImageBitmap(bitmap);
        } else {
            imageContainer.setImageURI(Uri.parse(resultPath));
        }
    }

    /**
     * Multiplies by the system density and truncates, e.g. 109 dp at density 2.75 gives 299.75,
     * truncated to 299.
     */
    private int dpToPx(EditorActivity editorActivity, int size) {
        return (int) (size * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The names double as back-stack names; only ADJUST, FILTERS, CROP, FOCUS and BLEMISH have
     * fragments in swapToFragmentView.
     */
    public enum FragmentsList {
        ADJUST,
        FILTERS,
        TEXT,
        STICKERS,
        CROP,
        ROTATE,
        FOCUS,
        BLEMISH
    }

    /**
     * Saving runs in three steps: onPreExecute captures the screen on the UI thread,
     * doInBackground writes it off that thread, and onPostExecute closes the wait dialog and opens
     * sharing.
     */
    public class SavePictureTask extends AsyncTask<URL, Integer, Uri> {

        /**
         * An immutable ARGB_8888 copy of the captured view, so saving does not depend on the
         * view's cache.
         */
        private Bitmap composed;

        private SavePictureTask() {
        }

        /**
         * On the UI thread, stickers are deselected first so their borders and handles are not
         * captured, then the drawing cache of stickerContainer gives one bitmap of the photo with
         * every sticker on it.
         */
        @Override
        public void onPreExecute() {
            // The wait dialog appears before capturing, so the user cannot change stickers while
            // the picture is taken.
            showDialog();
            super.onPreExecute();
            stickerView.enableAll(false);
            stickerView.invalidate();
            stickerContainer.setDrawingCacheEnabled(true);
            Bitmap cache = stickerContainer.getDrawingCache();
            // The cache is released on the next line, so a copy is kept for the worker thread.
            composed = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
            stickerContainer.destroyDrawingCache();
        }

        /**
         * Runs on the AsyncTask worker thread and saves the picture captured in onPreExecute. A
         * null return means nothing was saved, and onPostExecute then opens no share screen.
         */
        @Override
        public Uri doInBackground(URL... saveImage) {
            String path;
            Uri uri = null;
            try {
               // Q and above insert a randomly named JPEG into MediaStore. Below Q,
               // saveImageToSdcard returns a path, and a uri is made only if that file exists. Any
               // exception leaves uri null.
               if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                  String imageName =  UUID.randomUUID().toString();
                  uri = saveImagetoGallery(AppUtils.APP_NAME, composed, imageName);
               }else {
                   path = saveImageToSdcard(EditorActivity.this, AppUtils.APP_NAME, 100, composed);

                   File photo = new File(path);
                   if (photo.exists()) {
                       uri = Uri.fromFile(photo);
                   }
               }



            } catch (Exception e) {
                e.printStackTrace();
            }
            return uri;
        }

        @Override
        public void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            dismissDialog();
            // On a null uri the wait dialog still closes, but nothing opens.
            if (uri != null) {
                opensharekit(uri);
            }
        }
    }

    /**
     * Streams in 1024-byte chunks, e.g. a 2500-byte file is copied as 1024, 1024 and 452 bytes.
     * The nested finally blocks close both streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);

        try {
            OutputStream out = new FileOutputStream(dst);

            try {
                byte[] buffer = new byte[1024];

                int read;
                while((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Inserts a MediaStore row under Pictures/folderName named displayName.jpg, writes the bitmap
     * as quality 100 JPEG and returns the row's uri. Below Q nothing is done and null is returned.
     * If the insert gives null, requireNonNull throws, the exception is caught and null is
     * returned.
     */
    private Uri saveImagetoGallery(String folderName,Bitmap image,String displayName){
        Uri uri = null;
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);

                Objects.requireNonNull(uri);

                OutputStream fos = resolver.openOutputStream(uri);


                image.compress(Bitmap.CompressFormat.JPEG,100,fos);
                Objects.requireNonNull(fos);
                fos.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * With the share flag on, it shows the loading dialog and waits 3000 ms. It then opens
     * Photoshare with the uri as data and shows the share ad, the backup ad, or neither; with
     * neither it closes the dialog and finishes. With the flag off, sharing opens at once and the
     * editor stays.
     */
    private void opensharekit(Uri uri) {

        if (msharedPreferences.getString("inter_editor_share","1").equalsIgnoreCase("1")) {
            showLoadingAdDialog();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), Photoshare.class);
                    intent.setData(uri);
                    startActivity(intent);

                    if (interstitialShareAd != null) {
                        interstitialShareAd.show(EditorActivity.this);
                    } else {
                        if (getmInterstitialAd() != null ) {
                            showBackupInterstitial();
                        } else {
                            dismissAdDialog();
                            finish();
                        }
                    }
                    // In focusTemplate mode there is no editor to come back to.
                    if (focusClicked.equals("focusTemplate") && !isFinishing()) {
                        dismissAdDialog();
                        finish();
                    }
                }
            }, 3000);
        } else {
            Intent intent = new Intent(getApplicationContext(), Photoshare.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Both modes re-enable the edit buttons and take the result as the new source: a content uri
     * string on Q and above, a file path below. In focusTemplate mode the result goes straight to
     * sharing, the temp folder is removed and the activity finishes once the share has opened.
     * Otherwise the result is only displayed.
     */
    @Override
    public void onEffectApplied(String result) {
        if(focusClicked.equals("focusTemplate")) {

            enableOnClick();
            btnShare.setVisibility(View.INVISIBLE);
            resultPath = result;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                // In this mode a Q and above result is always treated as a uri string.
                resultUri = Uri.parse(resultPath);
            }else {
                resultUri = Uri.fromFile(new File(resultPath));
            }

            opensharekit(resultUri);

            // The temp folder is removed at once; the shared uri was already handed to
            // opensharekit.
            try {
                deleteFolder(new File(AppUtils.TEMP_PATH));
            }catch (Exception e){
                e.printStackTrace();
            }


            // With the share ad on, opensharekit finishes once its delayed share has opened.
            if (!msharedPreferences.getString("inter_editor_share","1").equalsIgnoreCase("1")) {
                finish();
            }
        }else {

            enableOnClick();
            btnShare.setVisibility(View.VISIBLE);
            resultPath = result;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q && !resultPath.startsWith("/")) {
                resultUri = Uri.parse(resultPath);
            }else {
                resultUri = Uri.fromFile(new File(resultPath));
            }
            setResultBitmap(resultPath);

        }
    }

    /**
     * In focusTemplate mode, cancelling offers to leave. Yes finishes the activity and no keeps it
     * open with the toolbar enabled. Otherwise cancelling just restores the toolbar and share and
     * hides the fragment container.
     */
    @Override
    public void onEffectCancel() {
        if(focusClicked.equals("focusTemplate")) {

            btnShare.setVisibility(View.INVISIBLE);
            launchExitDialog("focusTemplate");
            enableOnClick();
        }else {

            enableOnClick();
            btnShare.setVisibility(View.VISIBLE);
            fragmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by MainStickerFragment; it adds the bitmap as a sticker the same way loadStcker does
     * for the picker activity.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onStickerSelected(Bitmap bitmapSticker) {
        Drawable drawableBitmap =  new BitmapDrawable(getResources(), bitmapSticker);
        stickerView.addSticker(new BitmapStickerIcon(drawableBitmap, 17));
    }



}
