/*
 * Shows a photo taken from the intent's file_cap extra or picked from the gallery, and lets the
 * user rotate, share or delete it, with interstitial ads shown around sharing. onCreate reads the
 * capture settings from the intent and then either starts myTask on the given file or opens the
 * gallery picker, whose result starts the same task. myTask decodes, turns, crops and mirrors the
 * picture off the main thread. Its onPostExecute then applies the chosen GPU filter, shows the
 * result and saves it, which sets filterBitmap and savepath. The rotate, share and delete actions
 * all work from those two fields, and share and delete share one click timestamp for debouncing.
 * AdMob interstitials are loaded in onCreate and again after a finished share whenever the
 * inter_preview_done preference reads "1", with the inherited backup interstitial used when AdMob
 * fails.
 */
package com.evnonex.selfie_camera.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.nativead.AdUtils;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.gpufilters.GPUImageFilterTools;
import com.evnonex.selfie_camera.utils.ResizeImage;
import com.evnonex.selfie_camera.utils.ScanFile;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.Photoshare;
import com.bramerel.sharekit.SelfiCameraApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Inherits the backup-interstitial helpers (loadBackupInterstitialAd, getmInterstitialAd,
 * showBackupInterstitial, onDismissBackUpAds) and handles its own four bottom buttons through
 * onClick.
 */
public class Preview extends InterstitiaAdBackUp implements View.OnClickListener {

    Uri imageUri;
    /**
     * Request codes that onActivityResult tells apart: 99 marks the gallery picker's result and 3
     * marks the Photoshare screen's result.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_SHARE = 3;
    /**
     * Passed as the folder name to saveImagetoGallery2 on Android 10 and later.
     */
    public String APP_NAME = "Selfie Camera";
    /**
     * File path handed to Photoshare before Android 10; saveImage sets it, and sharePreviewImage
     * copies savepath into it.
     */
    String sharepath;
    /**
     * Where the shown picture was saved: a file path before Android 10, otherwise the text form of
     * what saveImagetoGallery2 returned. Rotate, share and delete all read it.
     */
    String savepath;
    Dialog loadingdialog;
    /**
     * Ready AdMob interstitial, or null. It is cleared after it is dismissed or fails to show,
     * because shareuri tests it before falling back to the backup ad.
     */
    private InterstitialAd interstitial;
    private DisplayMetrics displaymetrics;
    /**
     * flag 1 asks myTask for a centered square crop and 0 for the full frame. rotation is an angle
     * in degrees that selects the turn myTask applies. id 1 selects a 270-degree default turn and
     * a horizontal mirror.
     */
    private int flag = 0, rotation = 0,
            id = 0;
    /**
     * Filter index handed to GPUImageFilterTools.Applyeffects in onPostExecute.
     */
    private int filterPos = 0;
    private ImageView cap_image, delete, share, rotate;
    private LinearLayout share_button, delete_button, rotate_button, save_button, share_layout;
    private FrameLayout mainframe_lay;
    private Context context;
    private TextView deleteText, rotateText, shareText;
    private int activeColor;
    private int deactiveColor;
    private SharedPreferences msharedPreferences;
    private ScanFile scanFile;
    private CommonMethods commonMethods;
    /**
     * Set by the save button. sharePreviewImage tests it, but both of its branches choose the
     * share route the same way.
     */
    private boolean ClickedShareBtn = false;
    /**
     * Source picture: the intent's file_cap value, or the gallery pick's content URI as text.
     */
    private String file_camera = null;
    private String editedImagePath = null;
    /**
     * One timestamp shared by delete (1000 ms window) and share (2000 ms window), so a tap on one
     * also holds back the other.
     */
    private long mLastClickTime = 0;
    /**
     * Filtered picture kept after myTask; onPostExecute does not recycle it, so rotatePreviewImage
     * can turn it and write it again.
     */
    private Bitmap filterBitmap = null;
    private ResizeImage resizeImage = null;

    /**
     * Asks before deleting. Yes goes straight to deletePreviewImage, which ends the activity, and
     * No only closes the dialog.
     */
    private void ConfirmDialog() {

        final Dialog bottomSheetDialog = new Dialog(context, R.style.Theme_Dialog);

        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bottomSheetDialog.setContentView(R.layout.confirm_delete);
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView yesBtn = bottomSheetDialog.findViewById(R.id.btnYes);
        yesBtn.setOnClickListener(view -> {
            deletePreviewImage();

        });

        TextView noBtn = bottomSheetDialog.findViewById(R.id.btnNo);
        noBtn.setOnClickListener(view -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }

    /**
     * Highlights the delete button and dims share and rotate; activeRotate and activeShare do the
     * same for their own button, so one of the three is lit at a time.
     */
    private void activeDelete() {
        delete.setColorFilter(activeColor);
        deleteText.setTextColor(activeColor);
        share.setColorFilter(deactiveColor);
        shareText.setTextColor(deactiveColor);
        rotate.setColorFilter(deactiveColor);
        rotateText.setTextColor(deactiveColor);
    }

    private void activeRotate() {
        delete.setColorFilter(deactiveColor);
        deleteText.setTextColor(deactiveColor);
        share.setColorFilter(deactiveColor);
        shareText.setTextColor(deactiveColor);
        rotate.setColorFilter(activeColor);
        rotateText.setTextColor(activeColor);
    }

    private void activeShare() {
        delete.setColorFilter(deactiveColor);
        deleteText.setTextColor(deactiveColor);
        share.setColorFilter(activeColor);
        shareText.setTextColor(activeColor);
        rotate.setColorFilter(deactiveColor);
        rotateText.setTextColor(deactiveColor);
    }

    /**
     * Cleanup run on back press. It removes the source capture, the edited file and the app's
     * files directory, but leaves the saved picture in place. Errors are only printed.
     */
    private void deleteImage() {

        try {

            if (file_camera != null) {
                File cameraFile = new File(file_camera);
                scanFile.deleteRecursiveFile(cameraFile);
            }

            if (editedImagePath != null) {
                File editedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(editedFile);
            }

            String temp = UUID.randomUUID().toString();
            String path_name = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Selfie Cameraa" + File.separator + temp + ".jpg";
            File file = new File(path_name);
            scanFile.deleteRecursiveFile(file);

            File dir = new File(context.getFilesDir().getPath());
            scanFile.deleteRecursiveFile(dir);


        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Full delete used by the confirm dialog. Beyond deleteImage's cleanup it also removes the
     * share copy and, for a MediaStore save, the saved row, then finishes the activity.
     */
    private void deleteImagebybutton() {
        try {

            if (file_camera != null) {
                File cameraFile = new File(file_camera);
                scanFile.deleteRecursiveFile(cameraFile);
            }

            if (editedImagePath != null) {
                File editedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(editedFile);
            }

            if (sharepath != null) {
                File sharedFile = new File(sharepath);
                scanFile.deleteRecursiveFile(sharedFile);
            }
            // On Android 10+ the saved picture is a MediaStore row.
            if (savepath != null && savepath.startsWith("content:")) {
                getContentResolver().delete(Uri.parse(savepath), null, null);
            }

            String temp = UUID.randomUUID().toString();
            String path_name = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Selfie Camera" + File.separator + temp + ".jpg";
            File file = new File(path_name);
            scanFile.deleteRecursiveFile(file);

            File dir = new File(context.getFilesDir().getPath());
            scanFile.deleteRecursiveFile(dir);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        finish();
    }

    /**
     * The button is disabled and highlighted before the check, so a second tap within 1000 ms of
     * the last delete or share tap returns without deleting. The first tap passes, because
     * mLastClickTime starts at 0 and elapsedRealtime counts from boot.
     */
    private void deletePreviewImage() {

        delete_button.setEnabled(false);
        activeDelete();

        long now = SystemClock.elapsedRealtime();
        long deltatime = now - mLastClickTime;
        if (deltatime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        deleteImagebybutton();
    }

    /**
     * Does nothing when no loading dialog was made or it is already closed, so each ad callback
     * can call it without checking.
     */
    private void dismissAdDialog() {
        if (loadingdialog != null && loadingdialog.isShowing()) {
            loadingdialog.dismiss();
        }
    }

    /**
     * The share bar stays hidden until onActivityResult gets a picture back. EXTRA_LOCAL_ONLY asks
     * the picker to offer only pictures already on the device.
     */
    private void pickFromGallery() {
        share_layout.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_REQUEST_GALLERY);
    }

    private void rotatePreviewImage() {
        activeRotate();

        // The bitmap is turned 90 degrees and the saved picture is rewritten with it, so a share
        // sends what is shown; each tap adds another 90.
        filterBitmap = rotateImage(filterBitmap, 90);
        if (filterBitmap != null) {
            cap_image.setImageBitmap(filterBitmap);
            // A content URI is opened in mode "wt" so its old bytes are truncated; a plain path is
            // overwritten by FileOutputStream. Write failures are only printed.
            try (OutputStream out = savepath.startsWith("content:")
                    ? getContentResolver().openOutputStream(Uri.parse(savepath), "wt") : new FileOutputStream(savepath)) {
                filterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The edited file no longer matches the rotated picture, so it is removed.
            if (editedImagePath != null) {
                File file = new File(editedImagePath);
                scanFile.deleteRecursiveFile(file);
            }
        } else {

            Log.i("TAG", "rotatePreviewImage: bitmap null");
        }
    }

    /**
     * Loads one AdMob interstitial into the interstitial field; a load failure falls through to
     * the inherited backup ad.
     */
    private void setAdmobAds() {
        final AdRequest request = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd IntrAd) {
                super.onAdLoaded(IntrAd);

                interstitial = IntrAd;

                Log.e("TAG", "original onAdLoaded");

                // Revenue arrives in micros, so 2500 micros becomes 0.0025 in adValue's currency.
                // It is reported to Adjust and to commonMethods' impression and daily totals.
                interstitial.setOnPaidEventListener(adValue -> {

                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                    adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                    commonMethods.Paid_Ad_Impression(adValue, "ca-app-pub-0000000000000000/0000000000");
                    commonMethods.Daily_Ads_Revenue(adValue);
                });

                // adOverlap is true only while the ad covers the screen. Both the failure callback
                // and the dismissal callback clear it, close the loading dialog and drop the
                // interstitial, because a shown interstitial cannot be shown again.
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        interstitial = null;
                        Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = true;
                        Log.e("TAG", "original onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        SelfiCameraApplication.adOverlap = false;
                        dismissAdDialog();
                        interstitial = null;
                        Log.e("TAG", "original onAdDismissedFullScreenContent");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                SelfiCameraApplication.adOverlap = false;
                Log.e("TAG", "original onAdFailedToLoad");
                Log.e("TAG", loadAdError.getMessage());

                interstitial = null;
                loadBackupInterstitialAd(AdUtils.Inter_backup);

            }
        });

    }

    /**
     * All four buttons go to onClick, which tells them apart by view id.
     */
    private void setEventListeners() {
        delete_button.setOnClickListener(this);
        share_button.setOnClickListener(this);
        rotate_button.setOnClickListener(this);
        save_button.setOnClickListener(this);
    }

    /**
     * Share entry point. It lights the share button and wipes the app cache, the source capture
     * and the edited file before the debounce test, so even a tap that is held back removes those
     * files.
     */
    private void sharePreviewImage() {

        try {

            activeShare();

            File cacheDir = new File("/data/data/com.evnonex.selfie_camera/cache/");
            scanFile.deleteRecursiveFile(cacheDir);

            if (file_camera != null) {
                File cameraFile = new File(file_camera);
                scanFile.deleteRecursiveFile(cameraFile);
            }
            if (editedImagePath != null) {
                File editedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(editedFile);
            }

            // Share uses a wider 2000 ms window than delete's 1000 ms, measured against the same
            // shared timestamp.
            long now = SystemClock.elapsedRealtime();
            long deltatime = now - mLastClickTime;
            if (deltatime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // On Android 10 and later the saved MediaStore URI is shared with the ad flow. Older
            // versions pass the saved file path straight to Photoshare.
            if (!ClickedShareBtn) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    shareuri(savepath);

                } else {
                    String filename = UUID.randomUUID().toString();
                    sharepath = savepath;
                    shareimage_sharekit();

                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    shareuri(savepath);


                } else {
                    sharepath = savepath;
                    shareimage_sharekit();

                }
            }
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * If the file at sharepath is missing, imageUri stays null and Photoshare starts with no data.
     * The result comes back to onActivityResult under code 3.
     */
    private void shareimage_sharekit() {

        File imagePath = new File(sharepath);

        Uri imageUri = null;

        if (imagePath.exists()) {
            imageUri = Uri.fromFile(imagePath);
        }

        Intent intent = new Intent(this, Photoshare.class);
        intent.setData(imageUri);
        startActivityForResult(intent, ACTION_REQUEST_SHARE);
        System.gc();

    }

    private void shareuri(String savepath) {
        // A missing preference reads as "1", so the ad path is the default. It shows the loading
        // dialog and, after 3000 ms, starts Photoshare and then the ad.
        if (msharedPreferences.getString("inter_preview_done", "1").equalsIgnoreCase("1")) {

            showLoadingAdDialog();
            final String fileuri = savepath;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent share = new Intent(Preview.this, Photoshare.class);
                    imageUri = Uri.parse(fileuri);

                    share.setData(imageUri);
                    startActivityForResult(share, ACTION_REQUEST_SHARE);

                    // Fallback order: the AdMob ad first, then the backup ad, whose dismissal
                    // finishes through onDismissBackUpAds. With neither ready, the dialog closes
                    // and the activity finishes right away.
                    if (interstitial != null) {
                        interstitial.show(Preview.this);
                    } else if (getmInterstitialAd() != null) {
                        showBackupInterstitial();
                    } else {
                        dismissAdDialog();
                        finish();
                    }
                }
            }, 3000);
        } else {
            // With ads turned off, the share screen opens at once with no delay or dialog.
            Intent share = new Intent(this, Photoshare.class);
            imageUri = Uri.parse(savepath);
            share.setData(imageUri);
            startActivityForResult(share, ACTION_REQUEST_SHARE);
        }

    }

    /**
     * Type 1 returns the same bitmap object with no copy. Type 2 mirrors left to right by scaling
     * x by -1 into a new bitmap.
     */
    public Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == 1)
            return src;
        else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        // unknown flip type
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from either screen finishes the activity, so backing out of the picker with no
        // picture closes the preview.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        // The interstitial is cleared after each show, so a finished share loads a fresh one for
        // the next share.
        if (resultCode == RESULT_OK && requestCode == ACTION_REQUEST_SHARE) {
            if (msharedPreferences.getString("inter_preview_done", "1").equalsIgnoreCase("1")) {
                setAdmobAds();
            }

        }
        // A picked picture is shown and saved like a capture, but keeps its own orientation
        // (rotations in this range turn it by 0 degrees) and the original is not deleted.
        if (resultCode == RESULT_OK && requestCode == ACTION_REQUEST_GALLERY && data != null && data.getData() != null) {
            file_camera = data.getData().toString();
            rotation = 270;
            share_layout.setVisibility(View.VISIBLE);
            new myTask(context).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the temporary files go. The saved picture stays, unlike with the delete button.
        deleteImage();
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                ConfirmDialog();
                break;
            case R.id.share_llayout:
                sharePreviewImage();
                break;
            case R.id.rotate_llayout:
                rotatePreviewImage();
                break;
            case R.id.save_llayout:
                /*Image is already saved; only report where*/
                ClickedShareBtn = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String fileNames = UUID.randomUUID().toString();
                    Toast.makeText(context, " Image saved in folder Pictures/Selfie Camera", Toast.LENGTH_SHORT).show();
                } else {
                    String fileName = UUID.randomUUID().toString();
                    Toast.makeText(context, "Saved in " + savepath, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        context = this;

        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        scanFile = new ScanFile(context);

        if (msharedPreferences.getString("inter_preview_done", "1").equalsIgnoreCase("1")) {
            setAdmobAds();
        }

        activeColor = getResources().getColor(R.color.activeColor);
        deactiveColor = getResources().getColor(R.color.deactiveColor);

        cap_image = findViewById(R.id.cap_image);
        share_button = findViewById(R.id.share_llayout);
        delete_button = findViewById(R.id.delete_layout);
        rotate_button = findViewById(R.id.rotate_llayout);
        save_button = findViewById(R.id.save_llayout);
        share = findViewById(R.id.share_button);
        delete = findViewById(R.id.delete_button);
        rotate = findViewById(R.id.rotate_button);
        share_layout = findViewById(R.id.share_layout);
        mainframe_lay = findViewById(R.id.mainframe_lay);
        deleteText = findViewById(R.id.text_deletetxt);
        rotateText = findViewById(R.id.text_rotatetext);
        shareText = findViewById(R.id.text_share);

        commonMethods = new CommonMethods(context);

        Intent in = getIntent();
        // A missing extra and a zero extra both leave the field at its default 0, so only nonzero
        // values are taken.
        if (in.getIntExtra("flag", 0) != 0)
            flag = in.getIntExtra("flag", 0);
        if (in.getIntExtra("rotation", 0) != 0)
            rotation = in.getIntExtra("rotation", 0);
        if (in.getIntExtra("cameraId", 0) != 0)
            id = in.getIntExtra("cameraId", 0);
        if (in.getStringExtra("file_cap") != null)
            file_camera = in.getStringExtra("file_cap");

        filterPos = in.getIntExtra("filterPos", 0);

        if (file_camera != null) {
            share_layout.setVisibility(View.VISIBLE);
            // myTask runs asynchronously, so this catch only covers errors raised while starting
            // the task, not while decoding.
            try {
                new myTask(context).execute();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            pickFromGallery();
        }
        setEventListeners();
    }


    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * Rotates about the origin with filtering. createBitmap moves the result into place, so 90
     * degrees turns a 4000x3000 picture into 3000x4000. A null source gives null.
     */
    public Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // create a bitmap object
        Bitmap bitmap = null;
        if (src != null) {
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                    src.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 to external storage under "Selfie Camera". As a side effect it
     * sets sharepath, which is returned even when the write throws; a failed write is closed and
     * removed, so callers check that the file exists.
     */
    public String saveImage(Bitmap input, String filename) {
        File file = null;
        String myPath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Selfie Camera" + File.separator;

        File direct = new File(myPath);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            sharepath = myPath + filename + ".jpg";
            file = new File(sharepath);
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fOut);
            try {
                input.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } catch (NullPointerException e) {
            } catch (IOException e) {
                bufferedOutputStream.close();
                throw e;
            }

            bufferedOutputStream.close();
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (IOException ex) {
            file.delete();
        }
        return sharepath;
    }

    /**
     * Inserts a JPEG row under Pictures/folderName through MediaStore on Android 10 and later; on
     * older versions nothing is written and null is returned. Exceptions are swallowed, so a row
     * may be inserted even when the write failed.
     */
    public Uri saveImagetoGallery(String folderName, Bitmap finalBitmap, String img_name) {
        Uri uri = null;
        Context context = getApplicationContext();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = context.getContentResolver();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, img_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(uri));
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);

            }
        } catch (Exception e) {

        }
        return uri;
    }

    /**
     * Full-screen dialog with a transparent background, shown during shareuri's 3000 ms wait. It
     * closes from the ad callbacks or onDismissBackUpAds.
     */
    public void showLoadingAdDialog() {

        Log.e("TAG","showLoadingAdDialog");

        loadingdialog = new Dialog(this, R.style.AppTheme);
        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingdialog.setContentView(R.layout.loading_ad);

        TextView loadingText = loadingdialog.findViewById(R.id.textloading);

        loadingText.setText("Loading ad");

        Objects.requireNonNull(loadingdialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back can close it, but the delayed share still runs afterwards.
        loadingdialog.setCancelable(true);
        loadingdialog.show();

    }

    /**
     * Decodes file_camera and turns, crops and mirrors it in doInBackground. onPostExecute then
     * filters, shows and saves the result, and recycles the intermediate bitmaps.
     */
    public class myTask extends AsyncTask<Void, Bitmap, Bitmap> {
        ProgressDialog dialog;
        private Context asyncContext;
        /**
         * Kept as fields rather than locals so onPostExecute can recycle each of them after the
         * result is saved.
         */
        private Bitmap sampledSrcBitmap = null,
                rotatedBitmap = null,
                SquareBitmap = null,
                flippedBitmap = null,
                mutableBitmap = null;

        public myTask(Context context) {
            asyncContext = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Preview.this);
            dialog.setMessage("Please wait..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // A content URI, and any source on Android 10 and later, is read through the
            // ContentResolver stream. A failed open is only printed, and a null stream then means
            // no bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || file_camera.startsWith("content:")) {
                sampledSrcBitmap = BitmapFactory.decodeFile(file_camera);
                InputStream is = null;
                try {
                    is = context.getContentResolver().openInputStream(Uri.parse(file_camera));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sampledSrcBitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else
                sampledSrcBitmap = BitmapFactory.decodeFile(file_camera, options);

            if (sampledSrcBitmap != null) {
                // Ranges: (45,135] turns 180, (135,225] turns 270 and (225,315] turns 0. Anything
                // up to 45 or above 315 uses the camera default of 270 for id 1 and 90 otherwise.
                // For example, rotation 90 gives 180 degrees, and the gallery's 270 gives 0.
                if (rotation <= 315 && rotation > 45) {
                    if (rotation > 45 && rotation <= 135) {
                        rotatedBitmap = rotateImage(sampledSrcBitmap, 180f);
                    } else if (rotation > 135 && rotation <= 225) {
                        rotatedBitmap = rotateImage(sampledSrcBitmap, 270f);
                    } else if (rotation > 225 && rotation <= 315) {
                        rotatedBitmap = rotateImage(sampledSrcBitmap, 0f);
                    }
                } else {
                    if (id == 1) {

                        rotatedBitmap = rotateImage(sampledSrcBitmap, 270f);
                    } else {

                        rotatedBitmap = rotateImage(sampledSrcBitmap, 90f);
                    }
                }

                if (rotatedBitmap != null) {
                    // Density 0 marks the bitmap as having no density, so it is not scaled by
                    // screen density when drawn.
                    rotatedBitmap.setDensity(0);
                    int w = rotatedBitmap.getWidth();
                    int h = rotatedBitmap.getHeight();
                    // Center crop to a square: for a 4000x3000 picture the offset is 1000, so the
                    // crop starts at x=500 and is 3000x3000. flag 0 takes the whole frame, and any
                    // other flag leaves SquareBitmap unset.
                    if (flag == 1) {
                        if (w > h) {
                            int offset = w - h;
                            SquareBitmap = Bitmap.createBitmap(
                                    rotatedBitmap,
                                    offset / 2,
                                    0,
                                    w - offset,
                                    h);
                        } else {
                            int offset = h - w;
                            SquareBitmap = Bitmap.createBitmap(
                                    rotatedBitmap,
                                    0,
                                    offset / 2,
                                    w,
                                    h - offset);
                        }
                    } else if (flag == 0)
                        SquareBitmap = Bitmap.createBitmap(
                                rotatedBitmap,
                                0,
                                0,
                                rotatedBitmap.getWidth(),
                                rotatedBitmap.getHeight());
                    // Only id 1 is mirrored; flip type 1 returns SquareBitmap itself, so
                    // flippedBitmap and SquareBitmap can be the same object.
                    if (id == 1) {
                        flippedBitmap = flip(SquareBitmap,
                                2);
                    } else {
                        flippedBitmap = flip(SquareBitmap,
                                1);
                    }
                    mutableBitmap = resizeImage.convertToMutable(flippedBitmap);

                    // The task result is mutableBitmap itself, so the field and onPostExecute's
                    // argument name one object.
                    return mutableBitmap;
                } else {
                    // Same crop and mirror steps, applied to the unrotated decode.
                    Log.i("TAG", "onPostExecute: RotateBitmap fails to rotate");

                    sampledSrcBitmap.setDensity(0);
                    int w = sampledSrcBitmap.getWidth();
                    int h = sampledSrcBitmap.getHeight();
                    if (flag == 1) {
                        if (w > h) {
                            int offset = w - h;
                            SquareBitmap = Bitmap.createBitmap(
                                    sampledSrcBitmap,
                                    offset / 2,
                                    0,
                                    w - offset,
                                    h);
                        } else {
                            int offset = h - w;
                            SquareBitmap = Bitmap.createBitmap(
                                    sampledSrcBitmap,
                                    0,
                                    offset / 2,
                                    w,
                                    h - offset);
                        }
                    } else if (flag == 0)

                        SquareBitmap = Bitmap.createBitmap(
                                sampledSrcBitmap,
                                0,
                                0,
                                sampledSrcBitmap.getWidth(),
                                sampledSrcBitmap.getHeight());

                    if (id == 1) {
                        flippedBitmap = flip(SquareBitmap,
                                2);
                    } else {
                        flippedBitmap = flip(SquareBitmap,
                                1);
                    }
                    mutableBitmap = resizeImage.convertToMutable(flippedBitmap);

                    return mutableBitmap;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                // Removes the MediaStore row named by the intent's file_cap. Failures, including a
                // missing extra or a plain file path, are caught and only printed.
                getContentResolver().delete(Uri.parse(getIntent().getStringExtra("file_cap")), null, null);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (bitmap != null) {
                // Renders the chosen filter into a new bitmap; the unfiltered input stays separate
                // and is recycled below.
                GPUImage mGPUImage = new GPUImage(Preview.this);
                mGPUImage.setImage(bitmap);
                setModifiedFilter(mGPUImage, filterPos);

                filterBitmap = mGPUImage.getBitmapWithFilterApplied();
                if (filterBitmap != null) {
                    cap_image.setImageBitmap(filterBitmap);
                    // Android 10 and later saves through MediaStore under APP_NAME, and older
                    // versions write a file with saveImage. Both use a random UUID name, so saves
                    // never overwrite one another.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String filenamess = UUID.randomUUID().toString();

                        savepath = String.valueOf(scanFile.saveImagetoGallery2(APP_NAME, filterBitmap, filenamess));

                    } else {
                        String fileName = UUID.randomUUID().toString();
                        savepath = saveImage(filterBitmap, fileName);

                    }
                } else {
                    Log.i("TAG", "onPostExecute: GPU sends null bitmap");
                    // bitmap is recycled below, so the screen keeps a copy.
                    cap_image.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String filenamess = UUID.randomUUID().toString();

                        savepath = String.valueOf(scanFile.saveImagetoGallery2(APP_NAME, bitmap, filenamess));


                    } else {
                        String fileName = UUID.randomUUID().toString();
                        savepath = saveImage(bitmap, fileName);

                    }
                }
                // Both branches dismiss the progress dialog; a null result also shows a toast and
                // closes the activity.
                dialog.dismiss();
            } else {
                Toast.makeText(Preview.this, "There is some problem in capturing the image, try again  ", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
            // Several of these fields can name the same object: flip type 1 returns its input, and
            // createBitmap can return its source unchanged. The isRecycled checks stop a second
            // recycle of an already recycled bitmap. filterBitmap is not among them, so it stays
            // usable.
            if (mutableBitmap != null && !mutableBitmap.isRecycled()) {
                mutableBitmap.recycle();
                mutableBitmap = null;
            }
            if (flippedBitmap != null && !flippedBitmap.isRecycled()) {
                flippedBitmap.recycle();
                flippedBitmap = null;
            }
            if (sampledSrcBitmap != null && !sampledSrcBitmap.isRecycled()) {
                sampledSrcBitmap.recycle();
                sampledSrcBitmap = null;
            }
            if (SquareBitmap != null && !SquareBitmap.isRecycled()) {
                SquareBitmap.recycle();
                SquareBitmap = null;
            }
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
                rotatedBitmap = null;
            }

        }
    }

    /**
     * Asks GPUImageFilterTools for the filter at index value. The chosen filter reaches mGPUImage
     * through the callback, which also requests a render.
     */
    private void setModifiedFilter(final GPUImage mGPUImage, final int
            value) {

        new GPUImageFilterTools().Applyeffects(value, getApplicationContext(), new
                GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                    @Override
                    public void onGpuImageFilterChosenListener(final GPUImageFilter
                                                                       mGPUImageFilter) {
                        switchFilterTo(mGPUImage, mGPUImageFilter);
                        mGPUImage.requestRender();

                    }
                });
    }

    /* Helpers for filters*/
    private void switchFilterTo(final GPUImage mGPUImage, final
    GPUImageFilter filter) {
        // A null filter leaves the GPUImage's current filter in place.
        if (filter != null) {
            mGPUImage.setFilter(filter);
        }
    }

}
