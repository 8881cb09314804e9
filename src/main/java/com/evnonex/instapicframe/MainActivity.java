/*
 * Shows two swipeable grids, frames above and shapes below, and opens FramesActivity with the
 * number of the tapped item once the storage or media-image read permission that fits the Android
 * version is held. Every touch goes through a GestureDetector. Its fling handler uses the screen Y
 * where the touch started to pick which ViewFlipper to flip, animates the flip, then moves that
 * grid's active page dot through pageLeft or pageRight. onCreate loads the frame-pick and
 * back-press interstitials when the shared preference flags "inter_frame_pick" and
 * "inter_frames_back" read "1", which is also their default. Navigation and back press then wait
 * one second behind a loading dialog before showing the loaded ad or the superclass backup ad.
 * onCreate must set the detector, grids and preferences before any touch, tap or back press reads
 * them.
 */
package com.evnonex.instapicframe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evnonex.nativead.AdUtils;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;

/**
 * Grid screen that builds on the superclass's backup-interstitial support: it reads
 * getmInterstitialAd, calls showBackupInterstitial and loadBackupInterstitialAd, and overrides
 * onDismissBackUpAds.
 */
public class MainActivity extends InterstitiaAdBackUp {

    /**
     * Length in milliseconds of all four slide animations used when a grid flips.
     */
    private final int DURATION = 500;
    /**
     * Intent extra key that carries mFrameNo, the tapped grid item's tag, to FramesActivity.
     */
    private final String EXTRA_FRAME_NO = "frame_number";
    private Context context;
    private AdRequest mAdRequest;
    private InterstitialAd mBackInterstitial;
    private InterstitialAd mFramePickInterstitial;
    /**
     * Created in onCreate; both touch entry points dereference it, so it must exist before the
     * first touch reaches the activity.
     */
    private GestureDetector mGestureDetector = null;
    private ViewFlipper mFlipper = null;
    private ViewFlipper mFlipper2 = null;
    private LinearLayout mInflateLayout;
    private LinearLayout mInflateLayout2;
    private View mView1, mView2, mView3, mView4, mView5, mView6;
    private View mShapeView1, mShapeView2, mShapeView3, mShapeView4, mShapeView5, mShapeView6;
    /**
     * mWidth and mHeight hold the screen size in pixels, with mHeight then reduced by the title
     * height; mLeftPage and mRightPage keep the page that was shown before a flip, for the dot
     * update.
     */
    private int mWidth, mHeight, mLeftPage, mRightPage;
    /**
     * Stays -1 until clickFrame parses a tag; it is set before any permission step because
     * movetoSecondAct may read it later from an asynchronous callback.
     */
    private int mFrameNo = -1;
    /**
     * Screen positions of the two flippers as {x, y}, filled on the first fling once layout has
     * placed the views.
     */
    private int[] frameLocations = new int[2];
    private int[] shapeLocations = new int[2];
    /**
     * 1 means the frame grid and 2 means the shape grid; this picks which set of page dots
     * pageLeft and pageRight update.
     */
    private int mSelectionFrame = 1;
    private CommonMethods commonMethods;
    private SharedPreferences msharedPreferences;

    /**
     * Request code for the two-permission storage request made below Android 10, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    Dialog loadingdialog;
    /**
     * Index 0 is the write permission and index 1 the read permission; the pre-Android-10 path in
     * clickFrame needs both.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first, so child views such as grid items still get their taps and
        // clicks.
        super.dispatchTouchEvent(ev);
        // The detector also sees every event, even those a child consumed, so a swipe that starts
        // over a grid item is still caught; the detector's result replaces the super result.
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Request code for the single media-image permission requested on Android 13 and later.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_13 = 2;

    /**
     * Permission name as a plain string, used for every check and request on the Android 13+ path.
     */
    private static String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    @Override
    public void onBackPressed() {

        // An unset flag counts as "1", so by default back press goes through showAd, which
        // finishes the activity after its delay instead of doing a normal back.
        if (msharedPreferences.getString("inter_frames_back", "1").equalsIgnoreCase("1")) {
            showAd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Android 13+ permission step. If the permission is already held it navigates at once. If a
     * rationale is due, it first shows an explanation whose Ok makes the request and whose Cancel
     * leaves the user on the grid. Otherwise it requests directly, and the answer comes back to
     * onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE_13.
     */
    private void requestRuntimePermission() {
        Log.e("TAG", "permission: " + ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES));
        if (ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            movetoSecondAct();
            Log.d("somath", "onRequestPermissionsResult:5");

            return;
        }

        // True after an earlier denial that was not made permanent, which is why the explanation
        // is shown only on this branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_MEDIA_IMAGES)) {

            Log.d("somath", "onRequestPermissionsResult:8");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The App requires Photos and Videos  permission for particular features to work as expected.").setTitle("Permission Required").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{READ_MEDIA_IMAGES}, REQUEST_EXTERNAL_STORAGE_13);

                    dialog.dismiss();

                }
            }).setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();

            });
            builder.show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_MEDIA_IMAGES}, REQUEST_EXTERNAL_STORAGE_13);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.insta_main);

        context = MainActivity.this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Raw pixel size of the display; mHeight is cut down next so the two grids share only the
        // space under the title.
        mHeight = dm.heightPixels;
        mWidth = dm.widthPixels;

        TextView title = findViewById(R.id.txt_tapGrid);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        title.setTypeface(face);

        // calculating the available height below the title text
        title.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Example: a 1920 px tall screen with a 120 px title leaves 1800 px for the grids.
        mHeight = mHeight - title.getMeasuredHeight();

        // sizing the frame and shape containers
        mInflateLayout = findViewById(R.id.inflate_layout);
        RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) mInflateLayout.getLayoutParams();
        // Each grid container gets half the remaining height less 15 px; with 1800 px that is 900
        // - 15 = 885 px.
        layoutparam.height = (mHeight / 2) - 15;
        layoutparam.width = mWidth;

        mInflateLayout2 = findViewById(R.id.inflate_layoutShape);
        layoutparam = (RelativeLayout.LayoutParams) mInflateLayout2.getLayoutParams();
        layoutparam.height = (mHeight / 2) - 15;
        layoutparam.width = mWidth;

        // Built before any view can receive touches, since dispatchTouchEvent calls it with no
        // null check.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        commonMethods = new CommonMethods(context);

        // loading the frame and shape layout
        loadFrameShapeLayout();

        // onBackPressed and movetoSecondAct read this, so it has to be set here before any back
        // press or grid tap.
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The ad is loaded only when its flag is on; otherwise mFramePickInterstitial stays null
        // and movetoSecondAct skips the ad path entirely.
        if (msharedPreferences.getString("inter_frame_pick", "1").equalsIgnoreCase("1")) {
            setFramePickAdmobAds();
        }
        // Same rule for the back-press ad; with the flag off, mBackInterstitial stays null and
        // back press is handled normally.
        if (msharedPreferences.getString("inter_frames_back", "1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Checks the permission for this app's package through PackageManager; only the pre-Android-10
     * branch of clickFrame uses it.
     */
    private boolean hasPermission(String permission) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        int permissionCheckStatus = packageManager.checkPermission(permission, getApplicationContext().getPackageName());
        return permissionCheckStatus == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Click handler for grid items, whose tag must be an integer frame number. Any exception, such
     * as a missing or non-numeric tag, ends the handler with no navigation.
     */
    public void clickFrame(View v) {
        try {
            mFrameNo = Integer.parseInt(v.getTag().toString());
            int sdkVersion = Build.VERSION.SDK_INT;

            // Three permission paths: API 33+ requests the media-image permission; API 29 to 32
            // asks Dexter for read storage; older versions need both storage permissions, which
            // are checked here before asking.
            if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                requestRuntimePermission();
                Log.d("somath", "onRequestPermissionsResult:6 ");

            } else if (sdkVersion >= android.os.Build.VERSION_CODES.Q) {
                permissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                // Both are already held, so navigation happens at once with no system dialog.
                if (hasPermission(PERMISSIONS_STORAGE[0]) && hasPermission(PERMISSIONS_STORAGE[1])) {
                    movetoSecondAct();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE
                    );
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles both request codes. A grant moves on to FramesActivity. A denial is passed to
     * permissionGranted, which checks again through Dexter and then either navigates, shows the
     * rationale dialog, or shows the settings dialog after a permanent denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result, WRITE_EXTERNAL_STORAGE, is checked.
            case REQUEST_EXTERNAL_STORAGE:
                // Only grantResults[0], the write permission, decides this case; an empty array
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    movetoSecondAct();
                } else {

                    Log.d("somath", "onRequestPermissionsResult:1 ");

                    permissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;

            case REQUEST_EXTERNAL_STORAGE_13:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The version check accepts only API 33 and later, the only versions that
                    // request with this code.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {

                        movetoSecondAct();
                    }
                } else {
                    permissionGranted(this, READ_MEDIA_IMAGES);
                }

        }
    }

    /**
     * Starts FramesActivity with mFrameNo. With the frame-pick flag on, it waits one second,
     * starts the activity, then shows the primary ad, or else the backup ad, with this activity as
     * host and finishes this screen. With the flag off, it starts FramesActivity at once and keeps
     * this activity on the back stack.
     */
    private void movetoSecondAct() {
        if (msharedPreferences.getString("inter_frame_pick", "1").equalsIgnoreCase("1")) {
            if (mFramePickInterstitial != null) {
                // The loading dialog appears only when a primary ad is ready; if the backup is
                // shown instead, the one-second wait has no dialog.
                showLoadingAdDialog();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, FramesActivity.class);
                    intent.putExtra(EXTRA_FRAME_NO, mFrameNo);
                    startActivity(intent);

                    // Fallback order is primary ad, then backup ad, then no ad; all three branches
                    // finish this activity.
                    if (mFramePickInterstitial != null) {
                        mFramePickInterstitial.show(MainActivity.this);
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
        } else {
            Intent intent = new Intent(MainActivity.this, FramesActivity.class);
            intent.putExtra(EXTRA_FRAME_NO, mFrameNo);
            startActivity(intent);
        }


    }


    /**
     * Touches that reach the activity itself go to the same detector, and its result is returned
     * as the activity's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Handles only flings and always returns false, so a fling is never reported as consumed. Any
     * exception, for example from views not yet inflated, is caught and ignores the fling.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A swipe that drifts more than 250 px up or down is not taken as a horizontal
                // page swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                ViewFlipper flipper = null;

                // if shape locations are zero, then determine the locations of both grids
                if (shapeLocations[1] == 0) {
                    mFlipper.getLocationOnScreen(frameLocations);
                    mFlipper2.getLocationOnScreen(shapeLocations);
                }

                int[] xy = new int[2];
                mFlipper2.getLocationOnScreen(xy);

                // The fling counts for a grid when its starting raw Y lies between that flipper's
                // top and its container's bottom.
                if (e1.getRawY() >= frameLocations[1] && e1.getRawY() <= mInflateLayout.getBottom()) {
                    flipper = mFlipper;
                    mSelectionFrame = 1;
                }
                // This check runs second, so if the start point matches both ranges the shape grid
                // wins.
                if (e1.getRawY() >= shapeLocations[1] && e1.getRawY() <= mInflateLayout2.getBottom()) {
                    flipper = mFlipper2;
                    mSelectionFrame = 2;
                }

                if (flipper == null)
                    return false;

                // Example: a fling from x 500 to x 380 moves 120 px left, more than 80, and with
                // over 200 px/s of horizontal speed it shows the next page.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // The shown child is read before showNext so pageLeft gets the page being
                    // left, not the new one.
                    mLeftPage = flipper.getDisplayedChild();
                    // flipping to next page
                    flipper.setInAnimation(inFromRightAnimation());
                    flipper.setOutAnimation(outToLeftAnimation());
                    flipper.showNext();
                    pageLeft(mLeftPage, mSelectionFrame);

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Mirror case for a rightward swipe, again keeping the old page before
                    // showPrevious.
                    mRightPage = flipper.getDisplayedChild();
                    // flipping to previous page
                    flipper.setInAnimation(inFromLeftAnimation());
                    flipper.setOutAnimation(outToRightAnimation());
                    flipper.showPrevious();
                    pageRight(mRightPage, mSelectionFrame);
                }

            } catch (Exception e) {
            }
            return false;
        }

    }

    /**
     * Moves the active dot from page position to position + 1, wrapping from the sixth page to the
     * first, as ViewFlipper's showNext wraps at the end. Dots are numbered from 1, so position 2
     * turns dot 4 on and dot 3 off. The code assumes six pages; a position outside 0 to 5 changes
     * nothing.
     */
    public void pageLeft(int position, int selectionframe) {
        if (position == 0 && selectionframe == 1) {
            mView2.setBackgroundResource(R.drawable.active);
            mView1.setBackgroundResource(R.drawable.inactive);
        } else if (position == 1 && selectionframe == 1) {
            mView3.setBackgroundResource(R.drawable.active);
            mView2.setBackgroundResource(R.drawable.inactive);
        } else if (position == 2 && selectionframe == 1) {
            mView4.setBackgroundResource(R.drawable.active);
            mView3.setBackgroundResource(R.drawable.inactive);
        } else if (position == 3 && selectionframe == 1) {
            mView4.setBackgroundResource(R.drawable.inactive);
            mView5.setBackgroundResource(R.drawable.active);
        } else if (position == 4 && selectionframe == 1) {
            mView5.setBackgroundResource(R.drawable.inactive);
            mView6.setBackgroundResource(R.drawable.active);
        } else if (position == 5 && selectionframe == 1) {
            mView6.setBackgroundResource(R.drawable.inactive);
            mView1.setBackgroundResource(R.drawable.active);
        }

        // shape grid page indicators
        if (position == 0 && selectionframe == 2) {
            mShapeView2.setBackgroundResource(R.drawable.active);
            mShapeView1.setBackgroundResource(R.drawable.inactive);
        } else if (position == 1 && selectionframe == 2) {
            mShapeView3.setBackgroundResource(R.drawable.active);
            mShapeView2.setBackgroundResource(R.drawable.inactive);
        } else if (position == 2 && selectionframe == 2) {
            mShapeView4.setBackgroundResource(R.drawable.active);
            mShapeView3.setBackgroundResource(R.drawable.inactive);
        } else if (position == 3 && selectionframe == 2) {
            mShapeView5.setBackgroundResource(R.drawable.active);
            mShapeView4.setBackgroundResource(R.drawable.inactive);
        } else if (position == 4 && selectionframe == 2) {
            mShapeView6.setBackgroundResource(R.drawable.active);
            mShapeView5.setBackgroundResource(R.drawable.inactive);
        } else if (position == 5 && selectionframe == 2) {
            mShapeView1.setBackgroundResource(R.drawable.active);
            mShapeView6.setBackgroundResource(R.drawable.inactive);
        }
    }

    /**
     * Moves the active dot back one page, wrapping from the first page to the sixth to match
     * showPrevious; position 0 turns dot 6 on and dot 1 off, and position 3 turns dot 3 on and dot
     * 4 off.
     */
    public void pageRight(int position, int selectionframe) {
        if (position == 0 && selectionframe == 1) {
            mView6.setBackgroundResource(R.drawable.active);
            mView1.setBackgroundResource(R.drawable.inactive);
        } else if (position == 1 && selectionframe == 1) {
            mView1.setBackgroundResource(R.drawable.active);
            mView2.setBackgroundResource(R.drawable.inactive);
        } else if (position == 2 && selectionframe == 1) {
            mView2.setBackgroundResource(R.drawable.active);
            mView3.setBackgroundResource(R.drawable.inactive);
        } else if (position == 3 && selectionframe == 1) {
            mView3.setBackgroundResource(R.drawable.active);
            mView4.setBackgroundResource(R.drawable.inactive);
        } else if (position == 4 && selectionframe == 1) {
            mView4.setBackgroundResource(R.drawable.active);
            mView5.setBackgroundResource(R.drawable.inactive);
        } else if (position == 5 && selectionframe == 1) {
            mView5.setBackgroundResource(R.drawable.active);
            mView6.setBackgroundResource(R.drawable.inactive);
        }

        // shape grid page indicators
        if (position == 0 && selectionframe == 2) {
            mShapeView6.setBackgroundResource(R.drawable.active);
            mShapeView1.setBackgroundResource(R.drawable.inactive);
        } else if (position == 1 && selectionframe == 2) {
            mShapeView1.setBackgroundResource(R.drawable.active);
            mShapeView2.setBackgroundResource(R.drawable.inactive);
        } else if (position == 2 && selectionframe == 2) {
            mShapeView2.setBackgroundResource(R.drawable.active);
            mShapeView3.setBackgroundResource(R.drawable.inactive);
        } else if (position == 3 && selectionframe == 2) {
            mShapeView3.setBackgroundResource(R.drawable.active);
            mShapeView4.setBackgroundResource(R.drawable.inactive);
        } else if (position == 4 && selectionframe == 2) {
            mShapeView4.setBackgroundResource(R.drawable.active);
            mShapeView5.setBackgroundResource(R.drawable.inactive);
        } else if (position == 5 && selectionframe == 2) {
            mShapeView5.setBackgroundResource(R.drawable.active);
            mShapeView6.setBackgroundResource(R.drawable.inactive);
        }

    }

    // loads the frame and shape grid
    private void loadFrameShapeLayout() {

        // Clearing first keeps exactly one grid in each container.
        mInflateLayout.removeAllViews();
        View frameGrid = getLayoutInflater().inflate(R.layout.gridview1, null);
        mInflateLayout.addView(frameGrid);

        mFlipper = frameGrid.findViewById(R.id.flipper);
        mView1 = frameGrid.findViewById(R.id.framepage_1);
        mView2 = frameGrid.findViewById(R.id.framepage_2);
        mView3 = frameGrid.findViewById(R.id.framepage_3);
        mView4 = frameGrid.findViewById(R.id.framepage_4);
        mView5 = frameGrid.findViewById(R.id.framepage_5);
        mView6 = frameGrid.findViewById(R.id.framepage_6);

        mInflateLayout2.removeAllViews();
        View shapeGrid = getLayoutInflater().inflate(R.layout.gridview2, null);
        mInflateLayout2.addView(shapeGrid);

        mFlipper2 = shapeGrid.findViewById(R.id.flipper2);
        mShapeView1 = shapeGrid.findViewById(R.id.shapepage_1);
        mShapeView2 = shapeGrid.findViewById(R.id.shapepage_2);
        mShapeView3 = shapeGrid.findViewById(R.id.shapepage_3);
        mShapeView4 = shapeGrid.findViewById(R.id.shapepage_4);
        mShapeView5 = shapeGrid.findViewById(R.id.shapepage_5);
        mShapeView6 = shapeGrid.findViewById(R.id.shapepage_6);
    }


    /**
     * Loads the frame-pick interstitial. On failure the field is nulled and the superclass backup
     * ad is loaded. On success it attaches revenue reporting and full-screen callbacks; each close
     * or show failure clears the shared adOverlap flag, closes the loading dialog and nulls the
     * field so the same ad is not shown twice.
     */
    private void setFramePickAdmobAds() {
         AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000002", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        SelfiCameraApplication.adOverlap = false;
                        Log.e("TAG", "original onAdFailedToLoad");
                        Log.e("TAG", loadAdError.getMessage());
                        mFramePickInterstitial = null;
                        loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mFramePickInterstitial = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");
                        mFramePickInterstitial.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                // Ad value arrives in micros; dividing by 1,000,000.0 gives
                                // currency units, so 2500 micros becomes 0.0025.
                                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);


                                CommonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000002");
                                CommonMethods.Daily_Ads_Revenue(adValue);
                            }
                        });
                        mFramePickInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SelfiCameraApplication.adOverlap = false;
                                dismissAdDialog();
                                mFramePickInterstitial = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap = false;
                                dismissAdDialog();
                                mFramePickInterstitial = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // adOverlap stays true on the shared application class while the
                                // ad covers the screen.
                                SelfiCameraApplication.adOverlap = true;
                                Log.e("TAG", "original onAdShowedFullScreenContent");
                            }
                        });
                    }
                });

    }

    /**
     * When the backup interstitial reports dismissal through this hook, the loading dialog closes
     * and this activity finishes, as it does after a primary ad.
     */
    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * Loads the back-press interstitial with the same failure fallback, revenue reporting and
     * callbacks as the frame-pick ad, but stores it in mBackInterstitial, which showAd reads.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                SelfiCameraApplication.adOverlap = false;
                Log.e("TAG", "original onAdFailedToLoad");
                Log.e("TAG", loadAdError.getMessage());
                // Nulling the field sends showAd to the backup ad or to a plain finish.
                mBackInterstitial = null;
                loadBackupInterstitialAd(AdUtils.Inter_backup);


            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                super.onAdLoaded(interstitialAd);
                mBackInterstitial = interstitialAd;
                Log.e("TAG", "original onAdLoaded");

                mBackInterstitial.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                        Adjust.trackAdRevenue(adRevenue);


                        CommonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000001");
                        CommonMethods.Daily_Ads_Revenue(adValue);
                    }
                });
                mBackInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        // Cleared after use, so a later showAd uses the backup ad or simply
                        // finishes.
                        mBackInterstitial = null;
                        Log.e("TAG", "original onAdDismissedFullScreenContent");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        mBackInterstitial = null;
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
     * Each call builds a new full-screen dialog with a transparent window background and
     * overwrites loadingdialog, so only the most recent one can be closed through dismissAdDialog.
     * Being cancelable, the user can close it with back.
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
        TextView text = loadingdialog.findViewById(R.id.textloading);
        text.setText("Loading ad");
        loadingdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so several callbacks can call it
     * in turn.
     */
    private void dismissAdDialog() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }

    /**
     * Unlike movetoSecondAct, the loading dialog is always shown here, then after one second the
     * back ad, the backup ad, or no ad follows; every branch finishes the activity.
     */
    private void showAd() {
        showLoadingAdDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBackInterstitial != null) {
                    mBackInterstitial.show(MainActivity.this);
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

    /**
     * Runs a Dexter check for one permission. Navigation happens inside onPermissionGranted, and
     * the callers in this class ignore the returned value.
     */
    public boolean permissionGranted(final Activity activity, String permission) {
        final boolean[] granted = {false};
        Dexter.withActivity(activity).withPermission(permission).withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        granted[0] = true;
                        movetoSecondAct();
                        Log.d("somath", "onRequestPermissionsResult:4 ");
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A denial that is not permanent does nothing, leaving the user on the
                        // grid until the next tap.
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog(activity);
                            Log.d("somath", "onRequestPermissionsResult:3");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        showPermissionDialog(activity, token);
                        Log.d("somath", "onRequestPermissionsResult:2 ");
                    }
                }).check();
        return granted[0];
    }

    /**
     * Tells the user how to turn the permission on by hand. The wording follows the API level,
     * matching the media permission used on 13+ and storage below it.
     */
    private void showSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.show_setting_dialog, null);
        TextView textView = view.findViewById(R.id.dialog_title);
        textView.setText("Allow Selfie Camera to access photos  on your device.");
        builder.setCustomTitle(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMessage("1. Open Settings\n" + "2. Tap permissions\n" + "3. Turn on Photos and Videos.");
        } else {
            builder.setMessage("1. Open Settings\n" + "2. Tap permissions\n" + "3. Turn on Storage.");
        }
        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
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
     * Rationale dialog. Ok continues Dexter's pending request, Cancel cancels it, and the dismiss
     * listener also cancels, so closing the dialog by any route also calls
     * cancelPermissionRequest.
     */
    @SuppressLint("ResourceType")
    private void showPermissionDialog(final Activity activity, final PermissionToken token) {
        new AlertDialog.Builder(activity).setMessage(R.string.MSG_ASK_PERMISSION).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.continuePermissionRequest();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                token.cancelPermissionRequest();
            }
        }).show();
    }

    /**
     * Opens the system details page for this app's own package, where the user can grant the
     * permission.
     */
    private void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }


    /**
     * RELATIVE_TO_PARENT 1.0 is one full parent width, so the new page slides in from one width to
     * the right to its place; it pairs with outToLeftAnimation for showNext.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(DURATION);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * The old page slides from its place to one parent width to the left.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(DURATION);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Mirror of inFromRightAnimation, starting one width to the left; it pairs with
     * outToRightAnimation for showPrevious.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(DURATION);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * The old page slides from its place to one parent width to the right.
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(DURATION);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Fling thresholds: minimum horizontal travel and maximum vertical drift are in pixels, and
     * minimum horizontal speed is in pixels per second as given by onFling.
     */
    private final int SWIPE_MIN_DISTANCE = 80;
    private final int SWIPE_MAX_OFF_PATH = 250;
    private final int SWIPE_THRESHOLD_VELOCITY = 200;
}
