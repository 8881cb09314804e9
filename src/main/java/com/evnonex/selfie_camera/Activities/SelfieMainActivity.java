/*
 * Runs a selfie camera screen that shows a live camera preview through a GPUImage filter on a
 * GLSurfaceView, then captures, saves and hands the photo to Preview, often behind an interstitial
 * ad. Toolbar taps go through onClick and change shared state: the filter index, the timer seconds
 * in time, the flash and torch flags and the crop strips. CameraLoader.setUpCamera reads the flash
 * and torch flags whenever the camera is reopened. A capture posts captureRunnable after the
 * countdown, and its picture callback decodes the JPEG and calls saveImagecheck, which calls
 * ShowAd. The camera is opened in onStart once permission is granted, released in onStop, and
 * onPause and onResume pause and restart a countdown that is running.
 */
package com.evnonex.selfie_camera.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evnonex.nativead.AdUtils;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.camera.CameraHelper;
import com.evnonex.selfie_camera.gpufilters.GPUImageFilterTools;
import com.evnonex.selfie_camera.utils.GridLineView;
import com.evnonex.selfie_camera.utils.ScanFile;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Activity that owns the camera, the filter strip and the capture flow, and extends
 * InterstitiaAdBackUp for the backup interstitial hooks it calls: getmInterstitialAd,
 * showBackupInterstitial, loadBackupInterstitialAd and onDismissBackUpAds.
 */
public class SelfieMainActivity extends InterstitiaAdBackUp implements View.OnClickListener {
    /**
     * On API 29 and above, the string form of the content URI that saveImagecheck stored the last
     * picture under.
     */
    String path = null;
    // Name of the temporary image file
    private final String TEMP_FILE_NAME = "imagetemp";
    /**
     * Set by startCaptureImage and cleared by ShowAd. While it is true, onPause stops the pending
     * capture and onResume restarts the countdown from the saved second.
     */
    boolean cap_clicked = false;
    /**
     * Request codes read by onRequestPermissionsResult, each leading to its own follow-up action
     * there.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 111;
    private static final int REQUEST_PERMISSION_STORAGE = 110;
    private static final int REQUEST_PERMISSION_STORAGE1 = 100;
    /**
     * Below API 29, onStart checks only perms[0], the camera permission, before opening the
     * camera.
     */
    private String[] perms = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Dialog loadingdialog;
    public CameraLoader mCamera;
    /**
     * rotation holds the latest orientation in degrees and is sent to Preview. count picks the
     * camera id in CameraLoader.onResume. Both are static, so they keep their values when this
     * activity is recreated in the same process.
     */
    private static int rotation, count;
    private Context mContext;

    /**
     * Matched by index with image_effects: entry k is the label under thumbnail k and the name
     * shown when filter k is applied.
     */
    private String[] filter_names = new String[]{"1977", "AMARO", "BRANNAN",
            "EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",
            "NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL",
            "XPROLL"};
    Uri uri_pathQ;
    private View overlay_view, strip1, strip2, background;
    /**
     * flag is 1 after setPreviewRectangle and 0 after setPreviewSquare, and is passed to Preview
     * as "flag". i is the last random filter index and starts at 0. count_onpause tracks the
     * second the countdown shows; count_onresume keeps it across a pause.
     */
    private int flag = 0, i = 0, currentapiVersion, count_onpause = 0, count_onresume = 0;
    private LinearLayout timer_layout, bar2, bar3, hide, bottom_layout, effectsGallery;
    private SharedPreferences msharedPreferences;
    /**
     * Upper width limit for the picture size chosen by determineBestSize.
     */
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    private Bitmap cap_bitmap = null;
    private RelativeLayout fil_layout, camera_layout;
    private LinearLayout switch_camera, requestPopup, layoutContainer;
    private NativeAd adviewNative;
    private boolean IsClicked = false, adloaded = false, isNativeInstall;
    private ImageView timer, effects, iv_switch_camera, capture,
            random_filter, square, rectangle, gallery, TapToClick,
            GridToClick, TapToFlash, NoToFlash, TapToTorch, timer_text_imageview, iv, imageView, line;
    private TextView fil_name, seekBarValue;
    private ScanFile scanFile;
    private CommonMethods commonMethods;
    private int width;
    private GLSurfaceView glSurfaceView;
    public static String APP_NAME = "Selfie Camera";
    /**
     * Times from SystemClock.elapsedRealtime used to debounce taps. mLastClickTime is shared by
     * switchCamera and tap-to-capture on the preview.
     */
    private long mLastClickTime = 0, mLastGalleryClickTime = 0;
    private Display display;
    private InterstitialAd interstitial;
    private Uri uri;
    private CameraHelper mCameraHelper;
    private GestureDetector mGestureDetectorSignleTap;
    String resultPath2;

    /**
     * Thumbnail drawables for filters 0 to 15. The length of this array sets the loop bound
     * wherever thumbnails are created or looked up by id.
     */
    private Integer[] image_effects = {
            R.drawable.first, R.drawable.amaro,
            R.drawable.brannan, R.drawable.earlybird,
            R.drawable.hefe, R.drawable.hudson, R.drawable.inkwell,
            R.drawable.lomo, R.drawable.lordkelvin,
            R.drawable.nashville, R.drawable.rise, R.drawable.sierra,
            R.drawable.sutro, R.drawable.toaster, R.drawable.valencial,
            R.drawable.xproll};
    private TextView text_animation = null;
    private boolean isClicked = false;
    private Dialog picmaker_dialog = null;
    private Handler myHandler;
    private int mCurrentApiVersion;
    /**
     * filterPosition is the filter index most recently applied by Image_effect and is passed to
     * Preview. time is the timer in seconds and cycles through 0, 3, 5, 10 and 15.
     */
    private int filterPosition = 0, time = 0;
    private SeekBar time_bar;
    private GridLineView mGridLines;
    private OrientationEventListener orientationEventListener;
    private int activeCameraColor, activeColor, deactiveColor;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    /**
     * IsNativeAdVisible makes onClick ignore every tap while the native ad popup is open.
     * isFlashOn and isTorchOn are never both true and choose the flash mode in setUpCamera.
     */
    private boolean IsNativeAdVisible = false, isCaptureOnTap = false, tapTimer = true, isFlashOn = false, isTorchOn = false;

    /**
     * Posted by startCaptureImage after time seconds and posted again by onResume. It does nothing
     * while the camera is released, because mCameraInstance is then null.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCamera.mCameraInstance != null) {
                // Without continuous picture focus the lens is focused first, and the picture is
                // taken in the callback whether or not focusing succeeded.
                if (!mCamera.mCameraInstance.getParameters().getFocusMode().equals(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    // Auto focus the camera, then take the photo
                    mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                            try {
                                // A RuntimeException from the camera leads to a toast,
                                // resetchanges (which stops the countdown and releases the
                                // camera), finish, and a restart of this activity with the same
                                // intent.
                                takePicture();
                            } catch (RuntimeException e) {
                                // if an exception is thrown, restart the activity
                                Toast.makeText(getApplicationContext(),
                                        "There is some problem in capturing the image, try again",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                resetchanges();
                                finish();
                                startActivity(getIntent());

                            }

                        }
                    });
                } else {
                    // In continuous picture focus mode the camera keeps itself focused, so the
                    // picture is taken at once.
                    try {
                        takePicture();
                    } catch (RuntimeException e) {
                        // if an exception is thrown, restart the activity
                        Toast.makeText(getApplicationContext(),
                                "There is some problem in capturing the image, try again",
                                Toast.LENGTH_SHORT)
                                .show();
                        resetchanges();
                        finish();
                        startActivity(getIntent());

                    }
                }
            }
        }
    };

    /**
     * Deletes depth first, so a directory's children are gone before the directory itself is
     * deleted. Every path is also passed to deleteFromGallery, which drops its MediaStore row.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());

            }
        fileOrDirectory.delete();
        deleteFromGallery(fileOrDirectory.getPath());
        // Asks the media scanner to rescan the deleted path so the gallery index drops it. The
        // completion callback does nothing.
        MediaScannerConnection.scanFile(SelfieMainActivity.this,
                new String[]{fileOrDirectory.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Opens the URL with ACTION_VIEW only while some network reports CONNECTED. Otherwise it shows
     * a toast. An exception from startActivity, such as no app handling the URL, is swallowed.
     */
    private void actionView(String url) {

        if (isConnectedToInternet()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Please check internet connection..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The active* helpers only tint toolbar icons with activeColor or deactiveColor, so the
     * control just tapped looks selected. Here every icon in the group is dimmed.
     */
    private void activeCapture() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);

        timer.setColorFilter(deactiveColor);
    }

    private void activeFilters() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);

        timer.setColorFilter(deactiveColor);
    }

    /**
     * Besides the tint, this resets the timer to 0, shows the plain timer icon again, clears the
     * number and re-enables tap-to-capture as turned off, the same state stepTimer leaves after
     * 15.
     */
    private void activeGallery() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(activeColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);

        timer.setColorFilter(deactiveColor);
        timer_text_imageview.setColorFilter(deactiveColor);
        time = 0;

        timer.setVisibility(View.VISIBLE);
        timer_text_imageview.setVisibility(View.INVISIBLE);
        seekBarValue.setText("");

        TapToClick.setColorFilter(deactiveColor);
        TapToClick.setVisibility(View.VISIBLE);
        tapTimer = true;
        isCaptureOnTap = false;
    }

    /**
     * Dims the random filter, switch camera and effects icons. Nothing else changes.
     */
    private void activeGrid() {
        random_filter.setColorFilter(deactiveColor);
        iv_switch_camera.setColorFilter(deactiveColor);
        effects.setColorFilter(deactiveColor);

    }

    /**
     * activeNoFlash, activeTorch and activeflash each leave exactly one of the three flash icons
     * visible and tinted active, so that icon shows the current mode.
     */
    private void activeNoFlash() {
        TapToFlash.setColorFilter(deactiveColor);
        TapToFlash.setVisibility(View.INVISIBLE);
        NoToFlash.setColorFilter(activeColor);
        NoToFlash.setVisibility(View.VISIBLE);
        TapToTorch.setColorFilter(deactiveColor);
        TapToTorch.setVisibility(View.INVISIBLE);

    }

    private void activeRandomFilter() {
        random_filter.setColorFilter(activeColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);

        timer.setColorFilter(deactiveColor);
    }

    /**
     * Both shape icons are tinted active. setPreviewRectangle and setPreviewSquare show only one
     * of them at a time.
     */
    private void activeRectangle() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);

        timer.setColorFilter(deactiveColor);
    }

    private void activeSquare() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);

        timer.setColorFilter(deactiveColor);
    }

    private void activeTimer() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);

        timer.setColorFilter(activeColor);

    }

    private void activeTorch() {
        TapToFlash.setColorFilter(deactiveColor);
        TapToFlash.setVisibility(View.INVISIBLE);
        NoToFlash.setColorFilter(deactiveColor);
        NoToFlash.setVisibility(View.INVISIBLE);
        TapToTorch.setColorFilter(activeColor);
        TapToTorch.setVisibility(View.VISIBLE);
    }

    private void activeflash() {
        TapToFlash.setColorFilter(activeColor);
        TapToFlash.setVisibility(View.VISIBLE);
        NoToFlash.setColorFilter(deactiveColor);
        NoToFlash.setVisibility(View.INVISIBLE);
        TapToTorch.setColorFilter(deactiveColor);
        TapToTorch.setVisibility(View.INVISIBLE);
    }

    private void activetapToCapture() {
        random_filter.setColorFilter(deactiveColor);
        iv_switch_camera.setColorFilter(deactiveColor);
        effects.setColorFilter(deactiveColor);

    }

    /**
     * Takes the picture right away with the same recovery as captureRunnable: toast, reset, finish
     * and restart.
     */
    private void captureSelfie(CameraLoader camera) {
        try {
            takePicture();
        } catch (RuntimeException e) {
            // if an exception is thrown, restart the activity
            Toast.makeText(
                    getApplicationContext(),
                    "There is some problem in capturing the image, try again ",
                    Toast.LENGTH_SHORT).show();
            resetchanges();
            finish();
            startActivity(getIntent());

        }
    }

    /**
     * Does nothing for null or already recycled bitmaps, so calling it twice on the same bitmap
     * has no further effect.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Puts the timer value, the seek bar and the number text back to zero and hides the timer bar.
     */
    private void clearTimer() {
        time = 0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    /**
     * Counts down once per second. Each call shows the number, fades it out over 1000 ms, and at
     * the end of the fade calls itself with time - 1. For time 3 it shows 3, 2, 1 and clears the
     * text after about 3 s, which matches the 3000 ms delay of captureRunnable.
     */
    private void countDown(TextView tv, final int time) {
        text_animation = tv;
        if (time == 0) {
            time_bar.setProgress(time);
            text_animation.setText("");
        } else {
            tv.setText(String.valueOf(time));
            Animation a = new AlphaAnimation(1.0f, 0.0f);
            a.setDuration(1000);
            // Records the second now showing, so onPause can save it and onResume can restart the
            // countdown from there.
            count_onpause = time;
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    countDown(text_animation, time - 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            text_animation.startAnimation(a);
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the path. If one is found it is
     * deleted by its content URI, which lets the provider remove the entry. If none is found, the
     * file is deleted directly and ScanFile refreshes the gallery for that path.
     */
    private void deleteFromGallery(String filePath) {
        String whereClause = MediaStore.Images.Media.DATA + " = ?";
        String[] whereArgs = new String[]{filePath};
        String[] projection = new String[]{
                MediaStore.Images.Media._ID};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                whereClause, whereArgs, null);
        if (cursor.moveToFirst()) {
            long imageId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
            contentResolver.delete(uri, null, null);
        } else {
            File file = new File(filePath);
            file.delete();
            new ScanFile(mContext).refreshGallery(mContext, filePath, mCurrentApiVersion);
        }
        cursor.close();
    }

    /**
     * Picks the widest 4:3 picture size no wider than PICTURE_SIZE_MAX_WIDTH.
     */
    private Camera.Size determineBestPictureSize(Camera.Parameters cameraParameters) {
        return determineBestSize(cameraParameters.getSupportedPictureSizes(),
                PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Does nothing when no loading dialog exists or it is not showing, so every ad callback can
     * call it.
     */
    private void dismissAdDialog() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }

    /**
     * Two passes. The first keeps only sizes whose aspect ratio is within 0.1 of w/h and takes the
     * one with height closest to h. For 640x480 the target is 1.333, so 800x600 and 640x480 pass
     * and 640x480 wins, while 1280x720 at 1.778 is skipped. If nothing passes, the second pass
     * ignores the ratio and uses height alone. A null list gives null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
                                              int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;
        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Returns an index from 0 to length - 1. It can return the filter that is already applied.
     */
    private static int getRandom(Integer[] array) {
        return new Random().nextInt(array.length);
    }

    /**
     * On API 22 and below, permissions are granted at install time, so this returns true without
     * checking.
     */
    private boolean hasPermission(String perm) {
        return (!isAboveLollipop() || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    /**
     * Undoes setFilters: hides the filter strip, shows the toolbars and bottom bar again and
     * re-enables the capture button.
     */
    private void hideFilters() {
        fil_layout.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(true);

    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null array or any
     * exception gives false.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cmg = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmg != null) {
                NetworkInfo[] ni = cmg.getAllNetworkInfo();
                if (ni != null) {
                    for (int i = 0; i < ni.length; i++) {
                        if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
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
     * Ignores taps within 2000 ms of the previous gallery tap. It disables all controls and frees
     * the captured bitmap before Preview opens. The controls come back through enableall in
     * onResume.
     */
    private void openGallery(View v) {

        if (SystemClock.elapsedRealtime() - mLastGalleryClickTime < 2000) {
            return;
        }
        mLastGalleryClickTime = SystemClock.elapsedRealtime();

        activeGallery();
        Log.i("TAG", "openGallery: ------");
        disableall();


        clearBitmap(cap_bitmap);
        clearTimer();


        startActivity(new Intent(SelfieMainActivity.this, Preview.class));
    }

    /**
     * Opens this app's system details screen, where the user can grant the permission by hand.
     */
    private void openSettings(Activity mContext) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivityForResult(intent, 101);
    }

    /**
     * Cancels a pending capture, clears the countdown text and seek bar, then releases the camera.
     * Every step is inside one try block, so an exception in an early step skips the later ones,
     * release included, and is then swallowed.
     */
    private void resetchanges() {

        try {
            myHandler.removeCallbacks(captureRunnable);
            myHandler.removeMessages(0);
            text_animation.setAnimation(null);
            text_animation.setText("");
            seekBarValue.setText("");
            time_bar.setProgress(0);
            seekBarValue.setText(String.valueOf(0));
            // A countdown of 0 resets the seek bar and clears the text without starting a fade.
            countDown(seekBarValue, 0);

            mCamera.releaseCamera();
        } catch (Exception e) {
        }
    }

    /**
     * On API 29 and above, ScanFile stores the bitmap in MediaStore under APP_NAME with the name
     * imageselfi plus the current milliseconds, and the returned URI is kept in uri and path. The
     * UUID is only logged. Below API 29 the bitmap is written as a file named TEMP_FILE_NAME and
     * uri points at that file. Either way ShowAd receives a string for Preview, and onBackPressed
     * later deletes the picture through uri or the temp file.
     */
    private void saveImagecheck(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uid = UUID.randomUUID().toString();
            String name = "imageselfi" + System.currentTimeMillis();
            Log.e("TAG", "" + uid);
            uri = scanFile.saveImagetoGallery(APP_NAME, bitmap, name, mContext);
            Log.e("TAG1", "" + uri);
            path = String.valueOf(uri);
            Log.e("check", "uri:" + uri.toString() + " path:" + path + " Selfiemain");
            ShowAd(path);

        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String storeImage = ScanFile.saveImageToSdcard(TEMP_FILE_NAME, 100, bitmap, this);
            uri = Uri.fromFile(new File(storeImage));
            ShowAd(storeImage);

        }
    }

    /**
     * Loads the interstitial for the capture flow. If it fails, interstitial stays null and the
     * backup ad is requested from the base class, so ShowAd can fall back to it.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");

        InterstitialAd.load(this,AdUtils.inter_selfi_click, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        SelfiCameraApplication.adOverlap=false;
                        Log.e("TAG", "original onAdFailedToLoad");



                        Log.e("TAG", loadAdError.getMessage());
                        interstitial = null;
                        loadBackupInterstitialAd(AdUtils.Inter_backup);
                    }

                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitial = ad;
                        Log.e("TAG", "original onAdLoaded");

                        interstitial.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                // Ad revenue arrives in micros and is divided by 1,000,000 before
                                // Adjust tracks it, so 1,500,000 micros becomes 1.5 in the
                                // reported currency.
                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);
                                CommonMethods.Paid_Ad_Impression(adValue, AdUtils.inter_selfi_click);
                                CommonMethods.Daily_Ads_Revenue(adValue);

                            }
                        });

                        // Dismissal and failure to show both clear the ad and close the loading
                        // dialog, so one interstitial is shown at most once. adOverlap is true
                        // only while the ad is on screen.
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SelfiCameraApplication.adOverlap=false;
                                dismissAdDialog();
                                interstitial = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                SelfiCameraApplication.adOverlap=false;
                                dismissAdDialog();
                                interstitial = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");


                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                SelfiCameraApplication.adOverlap=true;
                                Log.e("TAG", "original onAdShowedFullScreenContent");

                            }

                        });

                    }
                });
    }

    /**
     * Every toolbar view is routed to this activity's onClick, which tells them apart by view id.
     */
    private void setEventListeners() {
        timer.setOnClickListener(this);
        random_filter.setOnClickListener(this);
        square.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        capture.setOnClickListener(this);
        hide.setOnClickListener(this);
        gallery.setOnClickListener(this);
        effects.setOnClickListener(this);
        TapToClick.setOnClickListener(this);
        GridToClick.setOnClickListener(this);
        NoToFlash.setOnClickListener(this);
        TapToFlash.setOnClickListener(this);
        timer_text_imageview.setOnClickListener(this);
        TapToTorch.setOnClickListener(this);

    }

    /**
     * Gives the filter strip the bottom bar's height, measured at tap time after layout, so the
     * strip covers the bar exactly. The capture button is disabled until hideFilters runs.
     */
    private void setFilters() {
        activeFilters();
        ViewGroup.LayoutParams layoutParams = fil_layout.getLayoutParams();
        layoutParams.height = bottom_layout.getHeight();
        fil_layout.setLayoutParams(layoutParams);
        fil_layout.requestLayout();
        fil_layout.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.INVISIBLE);
        capture.setEnabled(false);
        setOverlayClickListeners();
    }

    private void setIcon_Overlay() {
        int effectLength = image_effects.length;

        // Inflates one thumbnail with a small label for each entry of image_effects into the
        // horizontal effects gallery.
        for (int k = 0; k < effectLength; k++) {

            overlay_view = getLayoutInflater().inflate(
                    R.layout.overlay_layout, null);


            // The imageView field is overwritten on every pass, so afterwards it refers to the
            // last thumbnail.
            imageView = overlay_view.findViewById(R.id.overlay_img);
            TextView fil_name = overlay_view.findViewById(R.id.fil_name);
            fil_name.setText(filter_names[k]);
            fil_name.setTextSize(8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fil_name.setLayoutParams(params);

            // The thumbnails get ids equal to their filter index, 0 to 15. setOverlayClickListeners,
            // highlightOverlay and markOverlay look them up by those ids with findViewById, so
            // this method must run before any of them.
            imageView.setId(k);
            imageView.setImageResource(image_effects[k]);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imageParams);

            imageView.setPadding(5, 5, 5, 5);

            effectsGallery.addView(overlay_view);

        }
    }

    /**
     * Runs each time the filter strip opens and replaces every thumbnail's listener. The
     * thumbnails are found by the ids 0 to 15 that setIcon_Overlay gave them.
     */
    private void setOverlayClickListeners() {
        int effectLength = image_effects.length;

        for (int i = 0; i < effectLength; i++) {
            ImageView imageView = findViewById(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                // k is captured when the listener is built and equals the thumbnail's filter
                // index.
                int k = imageView.getId();

                @Override
                public void onClick(View v) {

                    // Gives the tapped thumbnail a black background and all the others white, so
                    // one filter is marked.
                    for (int j = 0; j < image_effects.length; j++) {

                        View effectView = findViewById(j);
                        if (j == v.getId()) {
                            effectView.setBackgroundColor(Color.BLACK);

                        } else {
                            effectView.setBackgroundColor(Color.WHITE);

                        }
                    }

                    // Shows the filter name in large text for 5000 ms, then applies the filter.
                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[k]);
                    fil_name.setTextSize(30);
                    fil_name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fil_name.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                    Image_effect(k);
                    System.gc();
                }
            });
        }

    }

    /**
     * Gives thumbnail current a black background and the other thumbnails white.
     */
    private void highlightOverlay(int current) {

        for (int j = 0; j < image_effects.length; j++) {

            iv = findViewById(j);
            if (current == j) {
                iv.setBackgroundColor(Color.BLACK);

            } else {
                iv.setBackgroundColor(Color.WHITE);

            }

        }
    }

    /**
     * Blackens one thumbnail without touching the others. onCreate uses it for the first mark,
     * before any other thumbnail has been marked.
     */
    private void markOverlay(int current) {

        iv = findViewById(current);
        iv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Each strip is (height - width) / 2 tall and as wide as the preview. On a 1080x1920 layout
     * both strips are 420 px, leaving a 1080x1080 window in the middle. flag = 1 tells Preview
     * about this mode.
     */
    private void setPreviewRectangle() {
        activeRectangle();
        flag = 1;
        int strip_width = camera_layout.getWidth();
        int strip_height = camera_layout.getHeight();
        ViewGroup.LayoutParams layoutParams = strip1.getLayoutParams();
        layoutParams.height = (strip_height - strip_width) / 2;
        layoutParams.width = strip_width;
        strip1.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = strip2.getLayoutParams();
        layoutParams2.height = (strip_height - strip_width) / 2;
        layoutParams2.width = strip_width;
        strip2.setLayoutParams(layoutParams2);
        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both strips so the whole preview shows, and sets flag = 0.
     */
    private void setPreviewSquare() {
        activeSquare();
        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a random filter, flashes its name for 5000 ms and moves the thumbnail highlight to
     * it.
     */
    private void setRandomFilter() {
        activeRandomFilter();
        i = getRandom(image_effects);
        Image_effect(i);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[i]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        highlightOverlay(i);
    }

    /**
     * Each tap moves time one step: 0 → 3 → 5 → 10 → 15 → 0. The step back to 0 restores the plain
     * timer icon and re-enables tap-to-capture, which onClick turned off when the timer left 0.
     */
    private void stepTimer() {
        activeTimer();
        if (time == 0) {
            time = 3;
            setValueOfTimer(3, R.drawable.ic_text_icon1);
        } else if (time == 3) {
            time = 5;
            setValueOfTimer(5, R.drawable.ic_text_icon2);
        } else if (time == 5) {
            time = 10;
            setValueOfTimer(10, R.drawable.ic_text_icon3);
        } else if (time == 10) {
            time = 15;
            setValueOfTimer(15, R.drawable.ic_text_icon4);
        } else if (time == 15) {
            time = 0;
            timer.setVisibility(View.VISIBLE);
            timer_text_imageview.setVisibility(View.INVISIBLE);
            seekBarValue.setText("");
            tapTimer = true;
            timer.setColorFilter(deactiveColor);
            TapToClick.setEnabled(true);
        }
    }

    /**
     * Swaps the plain timer icon for the numbered drawable and writes the seconds into
     * seekBarValue, the same view the countdown later animates.
     */
    private void setValueOfTimer(int value, int drawable) {
        timer.setVisibility(View.INVISIBLE);
        timer_text_imageview.setVisibility(View.VISIBLE);
        timer_text_imageview.setImageDrawable(getResources().getDrawable(drawable, getApplicationContext().getTheme()));
        timer_text_imageview.setColorFilter(activeColor);
        seekBarValue.setText("" + value);
        seekBarValue.requestLayout();
    }

    /**
     * The countdown and the delayed capture both use time, so the last number fades just as
     * captureRunnable fires. With time 0 the countdown only clears the text and the capture is
     * posted with no delay. A new main thread Handler is created for each capture and is the one
     * onPause and resetchanges cancel.
     */
    private void startCaptureImage() {
        cap_clicked = true;
        activeCapture();
        Log.i("TAG", "startCaptureImage: ------");
        disableall();

        timer_layout.setVisibility(View.GONE);
        gallery.setEnabled(false);
        countDown(seekBarValue, time);
        myHandler = new Handler();
        myHandler.postDelayed(captureRunnable, time * 1000);
    }

    /**
     * Ignores taps within 2500 ms of the last switch or tap capture, so the camera is not reopened
     * again while it is still being set up.
     */
    private void switchCamera() {

        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        mCamera.switchCamera();
    }

    /**
     * Replaces the filter only when none is set yet or the new one has a different class. A null
     * filter or one of the same class leaves the current filter in place.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Closes a dialog that may be open and frees the captured bitmap.
     */
    public void ShowAd(String message) {
        if (picmaker_dialog != null && picmaker_dialog.isShowing()) {
            picmaker_dialog.dismiss();
        }
        // message is either a content URI string (API 29 and above) or a file path, depending on
        // how saveImagecheck stored the picture.
        // The captured bitmap is recycled here and is no longer usable after this call.
        clearBitmap(cap_bitmap);
        // The preference defaults to "1". When it is "1", a loading dialog shows for 3000 ms, then
        // Preview starts and the loaded interstitial, or else the backup one, is shown over it.
        // Every branch finishes this activity. With any other value Preview starts at once and
        // this activity stays.
        if (msharedPreferences.getString("inter_selfi_click", "1").equalsIgnoreCase("1")) {
            showLoadingAdDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SelfieMainActivity.this,
                            Preview.class);
                    i.putExtra("file_cap", message);
                    i.putExtra("flag", flag);
                    i.putExtra("rotation", rotation);
                    // The extras mCurrentCameraId and rotation are read when the delayed runnable
                    // runs, not when ShowAd is called.
                    i.putExtra("cameraId", mCamera.mCurrentCameraId);
                    i.putExtra("filterPos", filterPosition);
                    startActivity(i);
                    if (interstitial != null) {
                        interstitial.show(SelfieMainActivity.this);
                        finish();
                    } else {
                        if (getmInterstitialAd() != null) {
                            showBackupInterstitial();
                            finish();
                        } else {
                            dismissAdDialog();
                            finish();
                        }
                    }
                }
            }, 3000);


        } else {
            Intent i = new Intent(SelfieMainActivity.this, Preview.class);
            i.putExtra("file_cap", message);
            i.putExtra("flag", flag);
            i.putExtra("rotation", rotation);
            i.putExtra("cameraId", mCamera.mCurrentCameraId);
            i.putExtra("filterPos", filterPosition);
            startActivity(i);
        }
        // Cleared right away, before the delayed runnable, so a pause during the 3000 ms wait does
        // not try to resume a countdown.
        cap_clicked = false;
    }

    /**
     * The 4:3 test uses integer division: 1280x960 gives 320 == 320 and passes, while 1280x720
     * gives 320 != 240 and fails. The widest passing size no wider than widthThreshold wins. If
     * none passes, the first listed size is returned, so the list must not be empty.
     */
    public Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        Camera.Size size;
        int numOfSizes = sizes.size();
        for (int i = 0; i < numOfSizes; i++) {
            size = sizes.get(i);
            boolean isDesireRatio = (size.width / 4) == (size.height / 3);
            boolean isBetterSize = (bestSize == null) || size.width > bestSize.width;
            boolean isInBounds = size.width <= widthThreshold;
            if (isDesireRatio && isInBounds && isBetterSize) {
                bestSize = size;
            }
        }
        if (bestSize == null) {
            return sizes.get(0);
        }
        return bestSize;
    }

    /**
     * Disables every toolbar control so nothing can change during a capture or while the gallery
     * opens.
     */
    public void disableall() {
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
        TapToClick.setEnabled(false);
        NoToFlash.setEnabled(false);
        TapToFlash.setEnabled(false);
        TapToTorch.setEnabled(false);
        GridToClick.setEnabled(false);
        timer_text_imageview.setEnabled(false);
    }

    /**
     * TapToClick is enabled again only while the plain timer icon is visible, that is, while time
     * is 0. This keeps tap-to-capture and the timer apart.
     */
    public void enableall() {
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
        NoToFlash.setEnabled(true);
        TapToFlash.setEnabled(true);
        TapToTorch.setEnabled(true);
        GridToClick.setEnabled(true);
        timer_text_imageview.setEnabled(true);
        if (findViewById(R.id.timer).getVisibility() == View.VISIBLE) {
            TapToClick.setEnabled(true);
        }
    }

    /**
     * Deletes the picture left by the last capture: on API 29 and above through its content URI,
     * where remove returns false if uri is null, and below that the TEMP_FILE_NAME entry at the
     * root of external storage. Then it resets the toolbar icons, releases the camera and finishes
     * instead of calling the superclass.
     */
    @Override
    public void onBackPressed() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Log.e("path11",""+uri);
            remove(uri);

        }else{
            File loc = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_NAME);

            if (loc.exists()) {
                DeleteRecursive(loc);

            }


        }

        square.setImageResource(R.drawable.square);
        rectangle.setImageResource(R.drawable.potrait);
        gallery.setImageResource(R.drawable.gallery);
        timer.setImageResource(R.drawable.time);


        resetchanges();
        finish();
    }

    @Override
    public void onClick(View v) {
        // While the native ad popup is open every toolbar tap is ignored. The ad's close button
        // clears this flag.
        if (IsNativeAdVisible) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_switch_camera:
                switchCamera();
                break;
            // Toggles capture by a single tap on the preview. The touch listener in onCreate reads
            // isCaptureOnTap.
            case R.id.taptotakepic:
                gallery.setColorFilter(deactiveColor);
                if (isCaptureOnTap) {
                    isCaptureOnTap = false;
                    TapToClick.setColorFilter(deactiveColor);
                } else {
                    isCaptureOnTap = true;
                    TapToClick.setColorFilter(activeColor);
                }
                break;

            // Toggles the 4 by 4 grid overlay. invalidate makes it redraw when it appears.
            case R.id.grid:
                gallery.setColorFilter(deactiveColor);
                if (mGridLines.getVisibility() == View.INVISIBLE) {
                    mGridLines.setVisibility(View.VISIBLE);
                    mGridLines.invalidate();
                    GridToClick.setColorFilter(activeColor);
                } else {
                    mGridLines.setVisibility(View.INVISIBLE);
                    GridToClick.setColorFilter(deactiveColor);
                }
                break;
            case R.id.button_capture:
                startCaptureImage();
                break;
            case R.id.effects:
                setFilters();
                break;
            case R.id.gallery:
                openGallery(v);
                break;

            // The flash, no-flash and torch icons share one cycle, off → flash → torch → off, with
            // taps ignored for 1000 ms after each change. For example, with both flags false a tap
            // sets isFlashOn. The camera is then released and reopened, so setUpCamera applies the
            // new mode.
            case R.id.flash:
            case R.id.noflash:
            case R.id.torch:
                if (IsClicked) {
                    return;
                } else {
                    IsClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);
                }
                gallery.setColorFilter(deactiveColor);
                if (isFlashOn) {
                    isFlashOn = false;
                    isTorchOn = true;
                    activeTorch();
                } else {
                    if (isTorchOn) {
                        isFlashOn = false;
                        isTorchOn = false;
                        activeNoFlash();

                    } else {
                        isFlashOn = true;
                        isTorchOn = false;
                        activeflash();
                    }
                }
                mCamera.onPause();
                mCamera.onResume();
                break;
            case R.id.hideLayout:
                hideFilters();

                break;
            case R.id.random:
                setRandomFilter();
                break;
            // The square and rectangle cases also give the switch camera icon a different tint.
            case R.id.square:
                setPreviewSquare();
                iv_switch_camera.setColorFilter(activeCameraColor);
                break;

            case R.id.rectangle:
                setPreviewRectangle();
                iv_switch_camera.setColorFilter(activeColor);
                break;

            // The first tap while the plain timer icon shows also turns off tap-to-capture and
            // disables its button, so the two modes never run together. stepTimer then moves to
            // the next value.
            case R.id.timer:
            case R.id.timerTextView:
                if (findViewById(R.id.timer).getVisibility() == View.VISIBLE) {
                    if (tapTimer) {
                        tapTimer = false;
                        isCaptureOnTap = false;
                        TapToClick.setColorFilter(deactiveColor);
                        TapToClick.setEnabled(false);
                    }
                }
                stepTimer();
                break;
            // Hides the request button and opens the popup container. An ad view is inflated and
            // filled only if isNativeInstall is true. IsNativeAdVisible is set either way, which
            // blocks the toolbar until the popup is closed.
            case R.id.popupButton:
                gallery.setColorFilter(deactiveColor);
                requestPopup.setVisibility(View.GONE);
                requestPopup.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;

                if (layoutContainer.getVisibility() == View.VISIBLE) {
                    if (isNativeInstall) {

                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateUnifiedNativeAdView(adviewNative, adView);
                        layoutContainer.removeAllViews();
                        layoutContainer.addView(adView);

                    }

                }
                isCaptureOnTap = false;
                TapToClick.setColorFilter(deactiveColor);
                TapToClick.setEnabled(false);

                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters here: the GPUImage is attached to the surface before onStart opens the
        // camera, and setIcon_Overlay creates the thumbnail ids before markOverlay looks one up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        mContext = this;
        mCurrentApiVersion = currentapiVersion = android.os.Build.VERSION.SDK_INT;
        scanFile = new ScanFile(this);
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The interstitial is requested only when the preference is "1", the same test ShowAd uses
        // before trying to show it.
        if (msharedPreferences.getString("inter_selfi_click", "1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }
        commonMethods = new CommonMethods(this.mContext);
        requestPopup = findViewById(R.id.popupButton);
        layoutContainer = findViewById(R.id.layoutContainer);
        activeColor = getResources().getColor(R.color.activeColor);
        deactiveColor = getResources().getColor(R.color.deactiveColor);
        activeCameraColor = getResources().getColor(R.color.backgroundcolor);
        timer = findViewById(R.id.timer);
        effects = findViewById(R.id.effects);
        iv_switch_camera = findViewById(R.id.iv_switch_camera);
        switch_camera = findViewById(R.id.img_switch_camera);
        capture = findViewById(R.id.button_capture);
        random_filter = findViewById(R.id.random);
        square = findViewById(R.id.square);
        rectangle = findViewById(R.id.rectangle);
        gallery = findViewById(R.id.gallery);
        TapToClick = findViewById(R.id.taptotakepic);
        GridToClick = findViewById(R.id.grid);
        NoToFlash = findViewById(R.id.noflash);
        TapToFlash = findViewById(R.id.flash);
        timer_text_imageview = findViewById(R.id.timerTextView);
        TapToTorch = findViewById(R.id.torch);

        effectsGallery = findViewById(R.id.effects_gallery);

        fil_layout = findViewById(R.id.fil_layout);
        hide = findViewById(R.id.hideLayout);
        bottom_layout = findViewById(R.id.bottom_layout);
        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();

        glSurfaceView = findViewById(R.id.surfaceView);


        camera_layout = findViewById(R.id.rl);

        fil_name = findViewById(R.id.filter_name);

        seekBarValue = findViewById(R.id.time_set);

        strip1 = findViewById(R.id.strip1);
        strip2 = findViewById(R.id.strip2);
        background = findViewById(R.id.background);

        time_bar = findViewById(R.id.seekBar);
        timer_layout = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        line = findViewById(R.id.line);

        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);


        mGridLines = findViewById(R.id.gridlineView);
        // Semi-transparent white lines on a 4 by 4 grid, hidden until the grid button is tapped.
        mGridLines.setLineColor(Color.parseColor("#80FFFFFF"));
        mGridLines.setNumberOfColumns(4);
        mGridLines.setStrokeWidth(1);
        mGridLines.setNumberOfRows(4);
        mGridLines.setVisibility(View.INVISIBLE);

        // rotation holds the latest device orientation in degrees and is passed to Preview. It is
        // static and updates until onDestroy disables the listener.
        orientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };

        orientationEventListener.enable();


        // The switch button is hidden unless the device has both a front and a back camera.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera())
            switch_camera.setVisibility(View.GONE);


        // Starts with filter 0 and flashes its name for 5000 ms. The background view covering the
        // preview is hidden after 1000 ms.
        Image_effect(0);

        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[0]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);


        setEventListeners();

        setIcon_Overlay();
        markOverlay(i);
        mGestureDetectorSignleTap = new GestureDetector(this, new SingleTapConfirm());
        // A tap is confirmed by the GestureDetector through SingleTapConfirm. It is then ignored
        // if it comes within 2500 ms of the last tap capture or camera switch, or if
        // tap-to-capture is off. Otherwise it starts the same capture as the shutter button.
        this.glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetectorSignleTap.onTouchEvent(event)) {

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
                        return false;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    if (!isCaptureOnTap) {
                        return false;
                    }
                    startCaptureImage();
                }
                return true;
            }
        });
    }

    /**
     * Stops orientation updates and releases the camera. Any exception during release is
     * swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationEventListener.disable();

        try {
            mCamera.releaseCamera();
        } catch (Exception e) {
        }
    }

    /**
     * Called by the base class when the backup interstitial closes. It closes the loading dialog
     * and finishes, matching what the primary ad path does.
     */
    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * If a capture is pending, this stops it and its fade and saves the second then showing. For a
     * 10 s timer paused while 4 shows, count_onresume becomes 4 and onResume posts the capture
     * after 4000 ms.
     */
    @Override
    public void onPause() {
        if (cap_clicked) {
            myHandler.removeCallbacks(captureRunnable);
            myHandler.removeMessages(0);
            text_animation.clearAnimation();
            count_onresume = count_onpause;
        }

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Camera granted: open it now. Denied: offer the settings screen and reset.
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mCamera.onResume();
                } else {
                    showSettingsDialog(this);
                    resetchanges();

                }
                break;

            // Storage granted: save the picture taken before the request. Denied: reset and close
            // the screen.
            case REQUEST_PERMISSION_STORAGE:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImagecheck(cap_bitmap);

                } else {
                    resetchanges();
                    finish();
                }
                break;

            // Storage granted: free the bitmap, clear the timer and open Preview, the same steps
            // as openGallery.
            case REQUEST_PERMISSION_STORAGE1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clearBitmap(cap_bitmap);
                    clearTimer();
                    startActivity(new Intent(SelfieMainActivity.this,
                            Preview.class));

                }
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // With a timer set and a capture pending, the controls stay disabled and the countdown
        // restarts from the saved second. In every other case the controls are enabled again.
        if (time > 0) {
            if (cap_clicked) {
                Log.i("TAG", "onResume: ------");
                disableall();

                seekBarValue.setText(String.valueOf(count_onresume));
                countDown(seekBarValue, count_onresume);
                myHandler.postDelayed(captureRunnable, count_onresume * 1000);
            } else {
                Log.i("TAG", "onResume: +++++++");
                enableall();

            }
        } else {
            Log.i("TAG", "onResume: !!!!!!!!");
            enableall();
        }
    }


    /**
     * Reopens the camera on every start, because onStop releases it. On API 29 and above the check
     * goes through Dexter. Below that it uses the platform check and request, and the answer
     * arrives in onRequestPermissionsResult.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionGranted(this, Manifest.permission.CAMERA);
        } else {
            if (hasPermission(perms[0])) {
                mCamera.onResume();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mCamera.onPause();
        Log.d("calling  ", " : OnStop()");
    }

    /**
     * Dexter calls back asynchronously. Granted opens the camera. Permanently denied offers the
     * settings screen. Any other denial finishes the activity. A rationale request shows
     * showPermissionDialog. The returned value is whatever granted[0] holds when check() returns.
     */
    public boolean permissionGranted(Activity activity, String permission) {
        final boolean[] granted = {false};
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied())
                            showSettingsDialog(activity);
                        else
                            activity.finish();
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        granted[0] = true;

                        mCamera.onResume();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                        showPermissionDialog(activity, token);
                    }
                }).check();

        return granted[0];
    }

    /**
     * Binds the native ad's assets to the views in the inflated layout. The media view is one
     * third of the screen height, so a 2400 px screen gives 800 px. The icon view is hidden when
     * the ad has no icon.
     */
    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        /*use to set image height as per screen*/
        int h_screen = mContext.getResources().getDisplayMetrics().heightPixels;
        float h = h_screen / 3.0f;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.height = (int) h;
        mediaView.setLayoutParams(params);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing the popup empties the container and clears IsNativeAdVisible, so toolbar taps
        // work again.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Deletes the content URI and returns true. Any Throwable, including one from a null URI, is
     * printed and gives false.
     */
    public boolean remove(Uri fileUri) {
        try {
            getContentResolver().delete(fileUri, null, null);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * A full-screen, transparent and cancelable dialog shown while the ad is pending. It is stored
     * in loadingdialog, so dismissAdDialog can close it from the ad callbacks or from ShowAd's
     * branch with no ad.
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
        TextView textView = loadingdialog.findViewById(R.id.textloading);
        textView.setText("Loading ad");
        loadingdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();
    }

    @SuppressLint("ResourceType")
    public void showPermissionDialog(Activity mContext, PermissionToken token) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.MSG_ASK_PERMISSION)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                        Toast.makeText(getApplicationContext(), "Please allow Camera Permission..", Toast.LENGTH_SHORT).show();
                        mContext.finish();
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
     * Guides the user to grant the camera permission by hand. "Go To Settings" opens the app
     * details screen through openSettings, and Cancel only closes the dialog.
     */
    public void showSettingsDialog(final Activity mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View customTitle = LayoutInflater.from(mContext).inflate(R.layout.show_setting_dialog, null);
        TextView titleTv = customTitle.findViewById(R.id.dialog_title);
        titleTv.setText("Allow Selfie Camera to access photos  on your device.");
        builder.setCustomTitle(customTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMessage("1. Open Settings\n" +
                    "2. Tap permissions\n" +
                    "3. Turn on Camera ");
        } else {
            builder.setMessage("1. Open Settings\n" +
                    "2. Tap permissions\n" +
                    "3. Turn on Camera.");
        }


        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                openSettings(mContext);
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
     * True on API 23 and above, where permissions are requested at runtime.
     */
    private boolean isAboveLollipop() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;

    }

    /**
     * Only the JPEG callback is used. The full-size decode uses ARGB_8888 with no downsampling.
     * The preview is switched to render only when dirty, and the bitmap is kept in cap_bitmap and
     * saved.
     */
    private void takePicture() {
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                cap_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                saveImagecheck(cap_bitmap);

            }
        });
    }

    /**
     * GPUImageFilterTools calls back with the filter for filterIndex. The callback records the
     * index for Preview, switches the filter and asks for a redraw so the preview shows it.
     */
    public void Image_effect(int filterIndex) {
        new GPUImageFilterTools().Applyeffects(filterIndex, getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(
                            final GPUImageFilter filter) {
                        filterPosition = filterIndex;
                        switchFilterTo(filter);
                        mGPUImage.requestRender();
                    }
                });
    }

    /**
     * Holds the single open Camera and its id. mCameraInstance is null while released, and
     * setUpCamera opens a new camera only in that state. The outer activity reads mCameraInstance
     * and mCurrentCameraId directly.
     */
    public class CameraLoader {

        private Camera mCameraInstance;
        private int mCurrentCameraId;

        private CameraLoader() {

        }

        /**
         * Returns null when the camera cannot be opened. setUpCamera then fails at getParameters,
         * and its catch prints the exception.
         */
        private Camera getCameraInstance(int cameraId) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(cameraId);
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
                e.printStackTrace();
            }

            return c;
        }

        /**
         * Reports false when no camera is open, the flash mode is null, the supported mode list is
         * null or empty, or the list holds only FLASH_MODE_OFF.
         */
        private boolean hasFlash() {
            if (mCameraInstance == null) {
                return false;
            }

            Camera.Parameters parameters = mCameraInstance.getParameters();

            if (parameters.getFlashMode() == null) {
                return false;
            }

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty()
                    || supportedFlashModes.size() == 1
                    && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return false;
            }

            return true;
        }

        /**
         * Detaches the preview callback, stops the preview, releases the camera and clears the
         * field, so the next setUpCamera opens the camera again.
         */
        private void releaseCamera() {
            try {
                if (mCameraInstance != null) {
                    mCamera.mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            } catch (NullPointerException e) {
                return;
            }
        }

        /**
         * Sets a preview size near 640x480, a 4:3 picture size at most 1280 wide, continuous
         * picture focus when supported, and a flash mode from isFlashOn and isTorchOn when the
         * camera has a flash.
         */
        private void setUpCamera(final int id) {
            try {
                if (mCameraInstance == null) {
                    mCameraInstance = getCameraInstance(id);
                }
                Camera.Parameters parameters = mCameraInstance.getParameters();
                List<Camera.Size> previewSupportedSizes;
                previewSupportedSizes = parameters.getSupportedPreviewSizes();
                Camera.Size previewSize = getOptimalPreviewSize(previewSupportedSizes, 640, 480);
                Camera.Size pictureSize = determineBestPictureSize(parameters);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (hasFlash()) {

                    if (isFlashOn) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        if (isTorchOn) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                }
                mCameraInstance.setParameters(parameters);
                // A front-facing camera is mirrored horizontally, and the display orientation for
                // this activity is applied when the camera is handed to GPUImage.
                CameraHelper.CameraInfo2 cameraInfo2 = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo2);
                boolean flipHorizontal;
                if (cameraInfo2.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    flipHorizontal = true;
                else
                    flipHorizontal = false;
                if (mCameraInstance != null) {
                    int displayOrientation = mCameraHelper.getCameraDisplayOrientation(SelfieMainActivity.this, mCurrentCameraId);
                    mGPUImage.setUpCamera(mCameraInstance, displayOrientation,
                            flipHorizontal, false);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        /**
         * With two cameras, count 0 gives id 1 and any other count gives id 0. Because count
         * starts at 0, the first open uses id 1, and after that it follows the last switch. With
         * any other number of cameras, id 0 is used.
         */
        public void onResume() {


            if (mCameraHelper.getNumberOfCameras() == 2) {
                if (count == 0)
                    mCurrentCameraId = 1;
                else
                    mCurrentCameraId = 0;
            } else {

                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Moves to the next id modulo the camera count, so with two cameras the id alternates 0 →
         * 1 → 0. count records the choice, so onResume reopens the same camera.
         */
        public void switchCamera() {

            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1)
                    % mCameraHelper.getNumberOfCameras();
            if (mCurrentCameraId == 1)
                count = 0;
            else
                count = 1;

            setUpCamera(mCurrentCameraId);
        }

        /**
         * Releases the camera. onClick calls this and then onResume to apply a new flash mode.
         */
        public void onPause() {


            releaseCamera();
        }

    }

    /**
     * Returning true from onSingleTapUp makes the GestureDetector report true for the finger-up
     * event of a tap, which the preview touch listener treats as a tap.
     */
    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        private SingleTapConfirm() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
