/*
 * Shows an image passed in as intent data, lets the user place text and sticker overlays on it,
 * and hands the rendered result to the Photoshare screen, with interstitial and native ads around
 * that flow. onCreate decodes the image through ImageCamPicker, deletes the source, and sizes
 * mFrameLayout to the image's on-screen bounds. Text and sticker results come back through
 * onActivityResult and are added to mFrameLayout as ClipArt views. On share, the frame layout's
 * drawing cache is written to the gallery and its Uri goes to Photoshare. The stored preference
 * "inter_share_done" decides whether interstitials are loaded and shown, and IsNativeAdVisible
 * blocks the editing buttons while the native ad popup is open.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.out.multitouch.ClipArt;
import com.evnonex.imageremaker.ImageRemake;
import com.evnonex.nativead.AdUtils;
import com.evnonex.newpicframe.ImageCamPicker;
import com.evnonex.stickerlib.ui.MainStickerActivity;
import com.evnonex.stickerlib.ui.TextActivity;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.Photoshare;
import com.bramerel.sharekit.SelfiCameraApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

public class ShareActivity extends InterstitiaAdBackUp implements View.OnTouchListener {

    Display display;
    private AdRequest mAdRequest;
    private InterstitialAd mInterstitial;
    private NativeAd adviewNative;
    ImageView popUpImageView;
    /**
     * Checked by the popup button's click handler: only when true does it inflate an ad view and
     * fill it from adviewNative.
     */
    boolean isNativeInstall;

    private CommonMethods commonMethods;

    private static final int REQUEST_PERM_DELETE = 112;

    ImageRemake imageRemake;

    private LinearLayout requestPopup;
    LinearLayout layoutContainer;
    Dialog loadingdialog;

    /**
     * Set by saveimage to the saved render, or to null when saving fails; shareImageToShareKit
     * passes it as the Photoshare intent data.
     */
    Uri shareImageUri = null;
    Uri getimage_uri;
    private ImageCamPicker imageCamPickerObj;

    /**
     * These values match the integer view tags parsed in shreStkrTxtClick.
     */
    private final int ADD_TEXT = 600;
    private final int ADD_STICKER = 601;
    private final int SHARE_FRAME = 602;

    Animation animation;

    private Context mContext;
    boolean ckeckpoint = false;
    /**
     * Next id given to each added ClipArt. It is incremented after each use, so overlays get
     * distinct ids starting at 0.
     */
    private int count = 0;

    private DisplayMetrics mDisplayMetrics;
    private int mWidth, mHeight, mCurrentApiVersion;
    private SharedPreferences preferences;
    private String mImagePath;
    private final String INTENT_FINAL_IMAGE_URI = "final_img_path";
    /**
     * onActivityResult checks this request code whatever the result code is, so returning from
     * Photoshare always reloads the primary interstitial when ads are enabled.
     */
    private final int REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT = 30;

    /**
     * Results for this code and for REQUEST_FOR_STICKER are only handled when the result is
     * RESULT_OK.
     */
    private final int REQUEST_FOR_TEXT = 1;
    private final int REQUEST_FOR_STICKER = 8;

    private RelativeLayout stickertextLay;
    /**
     * Holds the frame image plus every ClipArt overlay. Its drawing cache is what gets saved, so
     * anything visible inside it ends up in the output.
     */
    private FrameLayout mFrameLayout;
    private final int BASELINE_HEIGHT = 600;

    /**
     * mBitmap is the decoded input image and mTextImage the last bitmap built by textAsBitmap.
     * onDestroy recycles all three if they are still live.
     */
    private Bitmap mFinalBitmap = null, mBitmap = null, mTextImage = null;
    private ImageView mImageView;
    private TextView mAddTextView, mStickerTextView, mShareTextView, mTopTextView;

    /**
     * Tap debounce for shreStkrTxtClick; a posted runnable clears it 1000 or 1500 ms after a
     * click.
     */
    private boolean isClicked = false;
    /**
     * True while the native ad popup is open. shreStkrTxtClick returns at once while it is set,
     * and the back key or the popup's close button clears it.
     */
    private boolean IsNativeAdVisible = false;

    /**
     * Runs only when the mFinalBitmap field is non-null: drops it, clears the frame layout's
     * disappearing children and cached drawing, and then hints a collection. saveImage calls this
     * on the field, not on the bitmap it was given as an argument.
     */
    private void callGc() {
        if (mFinalBitmap != null) {
            mFinalBitmap = null;
            mFrameLayout.clearDisappearingChildren();
            mFrameLayout.destroyDrawingCache();
            System.gc();
        }
    }

    /**
     * Deletes the external Files collection row whose DATA column matches the file. It tries the
     * canonical path first and falls back to the absolute path if resolving the canonical one
     * throws.
     */
    private void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // A path reached through a symbolic link can differ from its canonical form, so when
        // nothing matched, the absolute path is tried as a second key.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Deletes the external Files row whose DATA column equals the Uri's path component, logging
     * the path, the collection Uri and the number of rows removed.
     */
    private void deleteUriFromMediaStore(final ContentResolver contentResolver, final Uri file) {
        String canonicalPath;
        canonicalPath = file.getPath();

        Log.e("ANDROID 113_1", "" + canonicalPath);
        final Uri uri = MediaStore.Files.getContentUri("external");

        Log.e("ANDROID 113_2", "" + uri);
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        Log.e("ANDROID 113_3", "" + result);

        if (result == 0) {
            final String absolutePath = file.getPath();
            if (!absolutePath.equals(canonicalPath)) {
                Log.e("ANDROID 113_4", "" + absolutePath);
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Finds the image's content Uri by display name, then deletes against that Uri, again filtered
     * by display name. It returns false when no image matched or the delete threw; otherwise it
     * returns true without checking the row count.
     */
    public static boolean deleteFileUsingDisplayName(Context context, String displayName) {

        Uri mediaContentUri = getUriFromDisplayName(context, displayName);

        if (mediaContentUri != null) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = MediaStore.Images.Media.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[]{displayName};
            try {
                contentResolver.delete(mediaContentUri, where, selectionArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden. Every ad close path calls
     * it, so it can run more than once per share.
     */
    private void dismissAdDialog() {
        if (loadingdialog != null) {
            if (loadingdialog.isShowing()) {
                loadingdialog.dismiss();
            }
        }
    }

    /**
     * Copies the view's drawing cache and scales it to mBitmap's size so the capture matches the
     * source resolution. For example, a 1080x1350 view over a 3000x3750 source comes back as
     * 3000x3750. mBitmap must be non-null.
     */
    private Bitmap getBitmap(final View mView) {
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache();
        return Bitmap.createScaledBitmap(
                Bitmap.createBitmap(mView.getDrawingCache()), mBitmap.getWidth(),
                mBitmap.getHeight(), false);
    }

    /**
     * imageCamPickerObj must exist before this runs; onCreate creates it just before the call. Any
     * exception is swallowed, which leaves mBitmap null, and onCreate treats that as an
     * unsupported file.
     */
    private void getImage() {
        try {
            final Uri mUri = getIntent().getData();
            if (mUri != null) {

                mBitmap = imageCamPickerObj.getBitmapFromContentUri(mUri);

                if (mBitmap == null) {
                    Toast.makeText(getApplicationContext(), "in sufficient Memory", Toast.LENGTH_SHORT).show();
                }
                // The source is deleted even when decoding returned null. On API 29 and later the
                // content Uri is deleted through the resolver. Below that, the Uri's path is
                // treated as a file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    getContentResolver().delete(mUri, null, null);
                } else {
                    try {
                        File file = new File(mUri.getPath());
                        if (file.exists()) {
                            // From Honeycomb on, the file's MediaStore row is removed instead of
                            // the file being deleted directly.
                            if (mCurrentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                deleteFileFromMediaStore(getApplicationContext().getContentResolver(), file);
                            } else {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the text, the typeface asset path, the size and the color from the TextActivity
     * result. A missing typeface falls back to Typeface.DEFAULT.
     */
    private void getText(final Intent data) {
        String mString = null;
        Typeface textTypeface = null;
        int mTextSize = 0, mColor = 0;

        if (data != null) {
            mString = data.getExtras().getString("text");
            if (data.getExtras().getString("typeface") == null) {
                textTypeface = Typeface.DEFAULT;
            } else {
                textTypeface = Typeface.createFromAsset(getAssets(), data.getExtras().getString("typeface"));
            }
            mTextSize = data.getExtras().getInt("textsize");
            mColor = data.getExtras().getInt("textcolor");
            // A color of 0, which getInt also returns when the extra is absent, is turned into
            // black.
            if (mColor == 0)
                mColor = android.graphics.Color.BLACK;
        }
        final Bitmap textBitmap = textAsBitmap(mString, mTextSize, mColor, textTypeface);
        // The overlay box is the text bitmap plus a fifth of the screen width and a sixth of its
        // height. On a 1080x1920 screen, 300x60 text gives a 516x380 ClipArt. mWidth and mHeight
        // come from onCreate.
        final ClipArt clipArt = new ClipArt(this, textBitmap, textBitmap.getWidth() + mWidth / 5, textBitmap.getHeight() + mHeight / 6, true);
        mFrameLayout.addView(clipArt);
        clipArt.setId(count++);
        // Tapping an overlay clears the selection state of all overlays.
        clipArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableall();
            }
        });

    }

    /**
     * The selection uses LIKE, so '%' and '_' in displayName act as wildcards. Only the first
     * matching row's _ID is used. It is appended to the external images Uri, and null is returned
     * when no row matched.
     */
    public static Uri getUriFromDisplayName(Context context, String displayName) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        String selection = MediaStore.Images.ImageColumns.DISPLAY_NAME + " LIKE ?";
        String[] selectArgs = new String[]{
                displayName
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectArgs, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long id = cursor.getLong(columnIndex);
            cursor.close();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            return null;
        }
    }

    /**
     * The new bitmap takes bmp1's size and config, and bmp2 is drawn on top at the origin, so any
     * part of bmp2 outside bmp1's bounds is cut off.
     */
    private Bitmap overlay(final Bitmap bmp1, final Bitmap bmp2) {
        Bitmap finalBitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return finalBitmap;
    }

    /**
     * Writes the bitmap as PNG under a random UUID name. path is concatenated directly, so it must
     * end with a separator. PNG is lossless, so the quality argument has no effect. After an
     * IOException the stream is closed and the file removed, so callers check that the file exists.
     */
    private String saveImage(String path, int quality, Bitmap mFinalBitmap) {

        BufferedOutputStream mBufferedOutputStream = null;
        String fullPath = null;
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws and the catch runs.
        new File(path).mkdirs();

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            // A random UUID name means the exists branch below only matters on a collision.
            fullPath = path + UUID.randomUUID().toString() + ".png";
            File file = new File(fullPath);
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream mFileOutputStream = new FileOutputStream(file);
            mBufferedOutputStream = new BufferedOutputStream(mFileOutputStream);
            try {
                // A false return from compress becomes an IOException so the catch closes the
                // stream and removes the partial file.
                if (!mFinalBitmap.compress(Bitmap.CompressFormat.PNG, quality, mBufferedOutputStream)) {
                    throw new IOException("not written");
                }
                mBufferedOutputStream.flush();
            } catch (NullPointerException e) {
            }
            mBufferedOutputStream.close();
            String[] mPaths = new String[1];
            mPaths[0] = file.toString();
            // Scanning adds the new file to the media index so gallery apps list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, mPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String s, Uri uri) {
                }
            });
            callGc();
            return fullPath;
        } catch (IOException ioe) {
            try {
                if (mBufferedOutputStream != null) {
                    mBufferedOutputStream.close();
                }
            } catch (IOException e) {
            }
            // The partial file is removed, but fullPath is still returned below.
            new File(fullPath).delete();
        }
        return fullPath;
    }

    /**
     * Only does work on API 29 and later, and returns null on older versions. The image is written
     * as JPEG at quality 100 to Pictures/<path>/<name>.jpg. If insert returns null, requireNonNull
     * throws into the catch and null is returned; a failed write removes the item and returns null.
     */
    private Uri saveImagetoGallery(String path, Bitmap mFinalBitmap, String name) {

        Uri imageUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                // Gives a location such as Pictures/<path>, with path being
                // PicFramesUtils.APP_NAME when called from saveimage.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + File.separator + path);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Objects.requireNonNull(imageUri);
                OutputStream fos = resolver.openOutputStream(imageUri);
                boolean written = mFinalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
                if (!written) {
                    throw new IOException("not written");
                }
            }
        } catch (Exception e) {
            if (imageUri != null) {
                // Removes the inserted row so a failed write does not leave an empty item in the
                // gallery.
                getContentResolver().delete(imageUri, null, null);
                imageUri = null;
            }
        }
        return imageUri;
    }

    /**
     * Overlay selection handles are turned off first so they are not drawn into the capture.
     * Destroying the cache makes getDrawingCache rebuild it from the current content.
     */
    private void saveimage() {
        disableall();
        mFrameLayout.setDrawingCacheEnabled(true);
        mFrameLayout.destroyDrawingCache();


        // API 29 and later save through MediaStore with a random name. Older versions write a PNG
        // to PicFramesUtils.FOLDER_PATH and keep the Uri only if the file exists, so shareImageUri
        // is null after any failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final String random = UUID.randomUUID().toString();
            shareImageUri = saveImagetoGallery(PicFramesUtils.APP_NAME, mFrameLayout.getDrawingCache(), random);

        } else {
            mImagePath = saveImage(PicFramesUtils.FOLDER_PATH, 100, mFrameLayout.getDrawingCache());
            File saved = new File(mImagePath);
            shareImageUri = saved.exists() ? Uri.fromFile(saved) : null;
        }

    }

    /**
     * Loads the primary interstitial into mInterstitial. Every close or show failure sets it back
     * to null, because an InterstitialAd can be shown only once. Load failure falls back to the
     * backup unit in the base class.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");

        // Callbacks arrive later on the main thread, so mInterstitial may still be null when a
        // share starts.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitial = interstitialAd;
                Log.e("TAG", "original onAdLoaded");
                mInterstitial.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");

                        // Ad values are in micros, so 1,500,000 micros is reported as 1.5 in the
                        // given currency.
                        adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                        Adjust.trackAdRevenue(adjustAdRevenue);

                        CommonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000000");
                        CommonMethods.Daily_Ads_Revenue(adValue);
                    }
                });

                mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // adOverlap is an application-wide flag that is true only while a
                        // full-screen ad covers the screen.
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        mInterstitial = null;
                        Log.e("TAG", "original onAdDismissedFullScreenContent");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        mInterstitial = null;
                        Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = true;
                        Log.e("TAG", "original onAdShowedFullScreenContent");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                SelfiCameraApplication.adOverlap = false;
                Log.e("TAG", "original onAdFailedToLoad");
                Log.e("TAG", loadAdError.getMessage());
                mInterstitial = null;
                // Hands off to the base class's backup unit; shareImageToShareKit then finds it
                // through getmInterstitialAd.
                loadBackupInterstitialAd(AdUtils.Inter_backup);
            }
        });
    }

    /**
     * With ads enabled ("1", also the default when the preference is missing), this shows the
     * loading dialog, waits 3000 ms, starts Photoshare, and then shows an interstitial over it. It
     * uses the primary ad if loaded, otherwise the backup, otherwise it closes the dialog and
     * finishes this activity. The ad's close callbacks or onDismissBackUpAds dismiss the dialog.
     * With ads disabled, Photoshare starts at once.
     */
    private void shareImageToShareKit() {
        if (preferences.getString("inter_share_done", "1").equalsIgnoreCase("1")) {
            showLoadingAdDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent mIntent = new Intent(ShareActivity.this, Photoshare.class);
                    mIntent.setData(shareImageUri);
                    startActivityForResult(mIntent, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);

                    if (mInterstitial != null) {
                        mInterstitial.show(ShareActivity.this);
                    } else {
                        if (getmInterstitialAd() != null) {
                            showBackupInterstitial();
                        } else {
                            dismissAdDialog();
                            finish();
                        }
                    }
                }
            }, 3000);
        } else {
            Intent mIntent = new Intent(this, Photoshare.class);
            mIntent.setData(shareImageUri);
            startActivityForResult(mIntent, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
        }


    }

    /**
     * A file-based share: the render is always written with saveImage and sent as a file Uri.
     * Photoshare is started only if the file exists. Unlike saveimage, the cache is destroyed
     * after the capture rather than before it.
     */
    private void shareSavedFileToShareKit() {
        disableall();
        mFrameLayout.setDrawingCacheEnabled(true);
        mImagePath = saveImage(PicFramesUtils.FOLDER_PATH, 100, mFrameLayout.getDrawingCache());
        mFrameLayout.destroyDrawingCache();
        final File mFile = new File(mImagePath);
        if (mFile.exists()) {
            final Uri mUri = Uri.fromFile(mFile);
            final Intent mIntent = new Intent(this, Photoshare.class);
            mIntent.setData(mUri);
            startActivityForResult(mIntent, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
        }
        System.gc();
    }

    /**
     * Calls disableAll on every ClipArt child and leaves other children untouched. It runs before
     * every capture and on taps outside an overlay.
     */
    public void disableall() {
        for (int i = 0; i < mFrameLayout.getChildCount(); i++) {
            if (mFrameLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mFrameLayout.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false for a missing
     * service, a null list or any exception.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();

                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlays are only added on RESULT_OK; canceled text or sticker screens add nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_FOR_TEXT:
                        getText(data);
                        break;


                    case REQUEST_FOR_STICKER:
                        if (data != null) {
                            byte[] byteArray = data.getByteArrayExtra("stickerImage");
                            // The sticker screen returns encoded image bytes. The ClipArt takes
                            // the decoded bitmap's own size, with no screen-based padding as text
                            // overlays get.
                            Bitmap stickerBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            final ClipArt sticker = new ClipArt(this, stickerBitmap, stickerBitmap.getWidth(), stickerBitmap.getHeight(), true);
                            mFrameLayout.addView(sticker);
                            sticker.setId(count++);
                            sticker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    disableall();
                                }
                            });

                        }
                        break;


                }

                break;

        }

        // A shown interstitial is nulled by its callbacks, so a new one is loaded each time the
        // user comes back from Photoshare.
        if (requestCode == REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT) {

            if (preferences.getString("inter_share_done", "1").equalsIgnoreCase("1")) {
                setAdmobAds();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes the native ad popup first and only leaves the activity when the
        // popup is hidden.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imageRemake = new ImageRemake();
        requestPopup = findViewById(R.id.popupButton);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        // Screen pixel sizes saved here are used later by getText to pad text overlays.
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mHeight = mDisplayMetrics.heightPixels;
        mWidth = mDisplayMetrics.widthPixels;
        mImageView = findViewById(R.id.frameImageview);
        mFrameLayout = findViewById(R.id.finalImageLayout);
        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableall();
            }
        });
        mContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentApiVersion = Build.VERSION.SDK_INT;
        stickertextLay = findViewById(R.id.sticker_text_lay);
        // onTouch returns true, so this layout takes every touch that lands on it.
        stickertextLay.setOnTouchListener(this);

        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        mAddTextView = findViewById(R.id.text_txt_btn);
        mStickerTextView = findViewById(R.id.text_stickertxt);
        mShareTextView = findViewById(R.id.text_sharetxt);
        mTopTextView = findViewById(R.id.txt_sharestikerpic);
        mAddTextView.setTypeface(myTypeFace);
        mStickerTextView.setTypeface(myTypeFace);
        mShareTextView.setTypeface(myTypeFace);
        mTopTextView.setTypeface(myTypeFace);
        // The first interstitial load starts here so it has time to finish before the user shares.
        if (preferences.getString("inter_share_done", "1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }

        commonMethods = new CommonMethods(mContext);
        // This must come before getImage, which decodes through this object.
        imageCamPickerObj = new ImageCamPicker(this, this);

        //Get image from the intent. if image is null then display toast to inform user and stop further processing
        getImage();

        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);

            // With a MATRIX scale type, the drawable's bounds are mapped through the image matrix
            // to its on-screen rectangle. The frame layout gets that size so the capture excludes
            // empty space. For example, an identity matrix and a 1000x800 drawable give a 1000x800
            // frame. The listener is never removed, so it runs on every layout pass.
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        RectF frameRect = new RectF();
                        frameRect.right = mImageView.getDrawable().getIntrinsicWidth();
                        frameRect.bottom = mImageView.getDrawable().getIntrinsicHeight();
                        mImageView.getImageMatrix().mapRect(frameRect);
                        mFrameLayout.getLayoutParams().height = (int) frameRect.height();
                        mFrameLayout.getLayoutParams().width = (int) frameRect.width();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            Toast.makeText(this, "Unsupported file..", Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the rest of onCreate still runs.
            finish();
        }

        Bitmap nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.next_btn_insta);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup image is a square 1.1 times the next button's width; a 100 px wide button
        // gives a 110x110 view.
        layoutParams.width = (int) (nextButton.getWidth() * 1.1);
        layoutParams.height = (int) (nextButton.getWidth() * 1.1);
        popUpImageView.setLayoutParams(layoutParams);
        layoutContainer.setVisibility(View.GONE);

        // Stops the button's animation and hides and disables it so it cannot be tapped twice.
        // Then it opens the ad container and sets IsNativeAdVisible.
        requestPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animation.cancel();
                animation.reset();
                requestPopup.clearAnimation();
                requestPopup.setVisibility(View.INVISIBLE);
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

            }
        });


        // Makes the scale animation loop without end once it is started.
        animation.setRepeatCount(Animation.INFINITE);


    }

    /**
     * The clicked view's tag must parse as ADD_TEXT, ADD_STICKER or SHARE_FRAME, and a non-numeric
     * tag throws NumberFormatException. Clicks are ignored while the native ad popup is visible.
     * isClicked drops repeated taps until its delayed reset runs.
     */
    public void shreStkrTxtClick(View v) {

        if (IsNativeAdVisible)
            return;


        switch (Integer.parseInt(v.getTag().toString())) {

            case ADD_TEXT:
                disableall();
                if (isClicked) {
                    return;
                }
                isClicked = true;

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);

                Intent intentText = new Intent(this, TextActivity.class);
                startActivityForResult(intentText, REQUEST_FOR_TEXT);
                break;

            // Unlike the other two cases, this one neither checks nor sets isClicked; it only
            // schedules the reset.
            case ADD_STICKER:
                disableall();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);

                if (isConnectedToInternet()) {
                    Intent stickerIntent = new Intent(this, MainStickerActivity.class);
                    // The sticker screen gets its own interstitial unit id through this extra.
                    stickerIntent.putExtra("stickerInterstitialadid", "ca-app-pub-0000000000000000/1111111111");
                    startActivityForResult(stickerIntent, REQUEST_FOR_STICKER);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                }

                break;

            case SHARE_FRAME:
                if (isClicked) {
                    return;
                }
                isClicked = true;

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1500);

                // saveimage works synchronously, so shareImageUri is already up to date when it is
                // checked here.
                saveimage();
                if (shareImageUri != null) {
                    shareImageToShareKit();
                }
                break;
        }

    }

    /**
     * Width is the measured text width rounded to the nearest pixel. Height is |ascent| + descent,
     * rounded. For example, ascent -37.1 and descent 9.8 give a baseline of 37.1 and a height of
     * 47. Empty text measures 0 wide and gives null. The result is also kept in mTextImage,
     * replacing the earlier reference, so onDestroy can recycle it.
     */
    public Bitmap textAsBitmap(final String text, final float textSize, final int textColor, final Typeface mTextFont) {
        final Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(mTextFont);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        final float baseLine = Math.abs(paint.ascent());
        final int width = (int) (paint.measureText(text) + 0.5f);
        final int height = (int) (baseLine + paint.descent() + 0.5f);
        if (width == 0) {
            return null;
        }
        mTextImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mTextImage);
        // Drawing at y = |ascent| puts the tops of the tallest glyphs at the top edge of the
        // bitmap.
        canvas.drawText(text, 0, baseLine, paint);
        return mTextImage;
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled only if it is still live, and its field is nulled so nothing
        // uses the freed pixels.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
        }
        if (mFinalBitmap != null) {
            if (!mFinalBitmap.isRecycled()) {
                mFinalBitmap.recycle();
                mFinalBitmap = null;
                System.gc();
            }
        }
        if (mTextImage != null) {
            if (!mTextImage.isRecycled()) {
                mTextImage.recycle();
                mTextImage = null;
                System.gc();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch stops taps on the button bar from reaching the views behind it.
        return true;
    }

    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }


    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // The lifecycle callback below only passes onVideoEnd to its parent and adds no behavior.
        VideoController mVideoController = nativeAd.getMediaContent().getVideoController();

        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        MediaView mediaView = adView.findViewById(com.bramerel.sharekit.R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // The media area is one third of the screen height, so a 1920 px screen gives 640 px.
        layoutParams.height = (int) (height / 3.0f);
        mediaView.setLayoutParams(layoutParams);
        // Each asset view is registered with the NativeAdView before setNativeAd, so the ad SDK
        // can track views and clicks on them.
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(com.bramerel.sharekit.R.id.popup_appinstall_headline));

        adView.setBodyView(adView.findViewById(com.bramerel.sharekit.R.id.popup_appinstall_body));

        adView.setCallToActionView(adView.findViewById(com.bramerel.sharekit.R.id.popup_appinstall_call_to_action));

        adView.setIconView(adView.findViewById(com.bramerel.sharekit.R.id.popup_appinstall_app_icon));


        // The close button does what the back key does: it empties and hides the container and
        // clears IsNativeAdVisible.
        adView.findViewById(com.bramerel.sharekit.R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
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

        // Ads without an icon hide the icon view so no empty space is left.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);

    }

    /**
     * Builds a new full-screen dialog with a transparent background on each call, replacing the
     * loadingdialog reference. It is cancelable, so the back key can dismiss it before the ad
     * appears.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        loadingdialog = new Dialog(ShareActivity.this, R.style.AppTheme);
        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingdialog.setContentView(R.layout.loading_ad);
        TextView textLoading = loadingdialog.findViewById(R.id.textloading);
        textLoading.setText("Loading ad");
        loadingdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();

    }

}
