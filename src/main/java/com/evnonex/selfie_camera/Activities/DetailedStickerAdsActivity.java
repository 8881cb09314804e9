/*
 * Shows one sticker category and leads the user from a sticker tap to the photo editor. On create,
 * it loads the banner and sticker grid, either from the local database or from the sticker API,
 * and may preload an AdMob interstitial. A tap on the grid or the apply button passes the lock
 * check, then the gallery picker, whose permission path depends on the API level. The picked image
 * comes back through the ImagePickerCallback methods. On Q and later it is first copied into
 * internal storage, then its bounds are checked, and then it is handed to EditorActivity. Back
 * presses show the loaded interstitial, or the superclass backup, before finishing; dataSource is
 * opened in onCreate and closed in onDestroy.
 */
package com.evnonex.selfie_camera.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.nativead.AdUtils;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.evnonex.stickerlib.adapter.StickerAdapter;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.app_util.AppUtils;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets the backup interstitial hooks it calls (loadBackupInterstitialAd, getmInterstitialAd,
 * showBackupInterstitial, onDismissBackUpAds) from InterstitiaAdBackUp, and receives picker
 * results as the ImagePickerCallback it registers with imagePicker.
 */
public class DetailedStickerAdsActivity extends InterstitiaAdBackUp implements ImagePickerCallback {

    private static final String TAG = "InAppBilling";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Index 0 is the write permission and index 1 the read permission; openGalary checks both by
     * index below Q before opening the picker.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * A result with this code and RESULT_OK makes onActivityResult unlock currentCatId in the
     * database.
     */
    private static final int DOWNLOAD_STICKER_REQUEST_CODE = 145;
    /**
     * The 5 is only a starting value; onCreate replaces it with the intent extra, which uses the
     * same 5 as its default.
     */
    private int currentCatId = 5;
    private GridView gridView;
    private Button btnStickerApply;
    private ImageView imgViewBanner;
    private TextView tvHint;
    private DbDataSource dataSource;
    private ProgressDialog progressDialog;
    private Context mContext;
    /**
     * Read from the database for currentCatId; a stored 11 is replaced by the intent's lock type
     * (default 1). checkLockStatusAndShowAd acts only on 0, 1 and 3, so any other value makes taps
     * do nothing.
     */
    private int lockType;
    /**
     * Created lazily by showAccessDialog and reused on later calls, so its buttons are built only
     * once.
     */
    private AlertDialog alertDialog;
    private ApiInterface apiInterface;
    private Call<StickerMain> callMainSticker;

    private ImagePicker imagePicker;

    /**
     * Ignores which cell was tapped, so every sticker in the grid goes through the same lock check
     * as the apply button.
     */
    private AdapterView.OnItemClickListener adapterListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            checkLockStatusAndShowAd();
        }
    };

    private View.OnClickListener btnApplyListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkLockStatusAndShowAd();
        }
    };

    /**
     * Decides whether a tap may open the gallery; it shows no ad itself. Example: lockType 0 opens
     * the picker at once, and 3 opens it whether or not the category is unlocked. With 1, an
     * unlocked category opens the picker, while a locked one starts DownloadStickerActivity with
     * DOWNLOAD_STICKER_REQUEST_CODE, whose OK result unlocks it in onActivityResult.
     */
    private void checkLockStatusAndShowAd() {
        if (lockType == 0) {
            openGalary();
        } else if (lockType == 3) {
            if (dataSource.isCategoryLockStatusUnlocked(currentCatId)) {
                openGalary();

            } else {
                openGalary();
            }
        } else if (lockType == 1) {
            if (dataSource.isCategoryLockStatusUnlocked(currentCatId)) {
                openGalary();

            } else {
                Intent intent = new Intent(this, DownloadStickerActivity.class);
                startActivityForResult(intent, DOWNLOAD_STICKER_REQUEST_CODE);
            }

        }
    }

    /**
     * Debounce flag for openGalary: set on the first tap and cleared by a delayed runnable one
     * second later.
     */
    private boolean isClicked = false;

    private void openGalary() {
        // Set before the debounce check, so taps that are then ignored still raise the
        // application-wide ad overlap flag.
        SelfiCameraApplication.adOverlap = true;
        if (isClicked)
            return;
        isClicked = true;

        // ignore repeated taps for a second
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        isClicked = false;
                    }
                },
                1000);
        // "> Q" means API 30 and up, where the picker is opened with no runtime request. The next
        // branch therefore only matches Q, which goes through Dexter. Older versions check both
        // storage permissions and request them with code 100.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            imagePicker.pickImage();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            // The boolean result is ignored; the picker opens from Dexter's grant callback, and a
            // denial goes to the rationale or settings dialog.
            permissionGranted(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        else if (hasPermission(PERMISSIONS_STORAGE[0]) && hasPermission(PERMISSIONS_STORAGE[1])) {
            Log.e("for13", "inside_elsifhaspermiss");

            imagePicker.pickImage();
        } else {
            Log.e("for13", "PERMISSIONS_STORAGE[]");
            // Request code 100 equals PERMISSIONS_EXTERNAL_STORAGE, so the answer is handled in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    private boolean isAboveLollipop() {
        // True from API 23 up, the first level where permissions are granted at runtime
        // (LOLLIPOP_MR1 is 22).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private boolean hasPermission(String permission) {
        // Reports the permission as held on API 22 and below, where permissions are granted at
        // install, so those devices open the picker without asking.
        return !isAboveLollipop() || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void initializeImageChooser() {
        // Casts mContext, so onCreate must assign mContext before calling this; metadata and
        // thumbnail generation are switched off, and results come back to this activity's
        // callbacks.
        imagePicker = new ImagePicker((Activity) mContext);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);
    }

    /**
     * Compares the number between index 2 and the next underscore. Example: user "v_12_3" against
     * server "v_15_3" gives 12 < 15, so it returns true. Any parse or substring error, such as a
     * missing underscore, also leaves the result true.
     */
    private boolean isCategoryChanged(String userVersion, String serverVersion) {    // checks whether server received category is same as user has.
        boolean isChanged = true;
        try {
            int userInt = Integer.parseInt(userVersion.substring(2, userVersion.indexOf("_", 2)));
            int serverInt = Integer.parseInt(serverVersion.substring(2, serverVersion.indexOf("_", 2)));
            if (userInt >= serverInt) isChanged = false;
        } catch (Exception e) {
        }
        return isChanged;
    }

    /**
     * Compares the number after the last underscore. Example: "v_12_3" against "v_12_5" gives 5 >
     * 3, so it returns true. With no underscore, lastIndexOf gives -1 + 1 = 0 and the whole string
     * is parsed; a parse error leaves true.
     */
    private boolean isAdsChanged(String userVersion, String serverVersion) { // checks whether server received ads is same as user has.
        boolean isChanged = true;
        try {
            int userInt = Integer.parseInt(userVersion.substring(userVersion.lastIndexOf("_") + 1));
            int serverInt = Integer.parseInt(serverVersion.substring(serverVersion.lastIndexOf("_") + 1));
            if (serverInt <= userInt) isChanged = false;
        } catch (Exception e) {
        }
        return isChanged;
    }

    /**
     * Assigned in onCreate and read again in onBackPressed, which relies on it being set.
     */
    private SharedPreferences msharedPreferences;
    private String mAdUnitId;

    /**
     * Requests the detailed-sticker interstitial. On success it stores the ad in interstitialAds
     * and attaches revenue reporting and full-screen callbacks. On failure it clears the field and
     * asks the superclass to load the backup unit, so showAd can fall back to it.
     */
    private void setAdmobAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "setadmobsads");
        InterstitialAd.load(
                this, AdUtils.inter_detailed_sticker, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        interstitialAds = interstitialAd;
                        Log.e("TAG", "original onAdLoaded");

                        interstitialAds.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                                // Revenue arrives in micros and is converted to currency units, so
                                // 1,500,000 micros is reported as 1.5.
                                adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adjustAdRevenue);

                                CommonMethods.Paid_Ad_Impression(adValue, AdUtils.inter_detailed_sticker);
                                CommonMethods.Daily_Ads_Revenue(adValue);
                            }
                        });

                        interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dismissal clears the overlap flag, closes the loading dialog and
                                // drops the ad, because an interstitial can be shown only once.
                                SelfiCameraApplication.adOverlap = false;
                                dismissAdDialog();
                                interstitialAds = null;
                                Log.e("TAG", "original onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                SelfiCameraApplication.adOverlap = false;
                                dismissAdDialog();
                                interstitialAds = null;
                                Log.e("TAG", "original onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                SelfiCameraApplication.adOverlap = true;
                                Log.e("TAG", "original onAdShowedFullScreenContent");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // fall back to the backup interstitial
                        SelfiCameraApplication.adOverlap = false;
                        Log.e("TAG", "original onAdFailedToLoad");
                        Log.e("TAG", adError.getMessage());
                        interstitialAds = null;
                        // Once this backup loads, getmInterstitialAd becomes non-null and showAd
                        // shows it instead of the primary ad.
                        loadBackupInterstitialAd(AdUtils.Inter_backup);

                    }
                });

    }

    /**
     * Copies a content URI into internal storage off the main thread. It then dismisses the
     * progress dialog and verifies the copy on the main thread. onImagesChosen runs it with no
     * arguments, and doInBackground uses only the URI given to the constructor.
     */
    public class CopyPickedImageTask extends AsyncTask<URL, Integer, String> {
        Uri uripath;
        String format;

        public CopyPickedImageTask(Uri uripath) {
            this.uripath = uripath;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(URL... urls) {
            // Also stores the path in the selectedImagePath field, written here from the
            // background thread.
            selectedImagePath = copyFileToInternalStorage(uripath, "ImagePicScope");
            return selectedImagePath;
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            dismissDialog();

            // A null path skips verification, and no toast is shown, though the progress dialog
            // has already been dismissed.
            if (path != null) {
                verifyImagePath(path);
            }
        }
    }

    private String selectedImagePath;

    /**
     * Keeps only the last path segment, treating backslashes as separators too, so "a\\b/c.jpg"
     * becomes "c.jpg" and the copy cannot land outside the target directory. A null name stays
     * null.
     */
    private static String fileNameOnly(String displayName) {
        if (displayName == null) {
            return null;
        }
        return new File(displayName.replace('\\', '/')).getName();
    }

    /**
     * Copies the picked content into the app's files directory and returns the target path even
     * when the copy fails. A failed copy is removed, so the bounds check in verifyImageHeightAndWidth
     * then rejects it. A second pick with the same display name overwrites the earlier copy.
     */
    private String copyFileToInternalStorage(Uri uri, String newDirName) {

        Cursor returnCursor = getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null
        );

      /*
       * Get the column indexes of the data in the Cursor,
       * move to the first row in the Cursor and get the data.
       */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        // Assumes the provider returns at least one row; the name and size are read from that
        // first row.
        returnCursor.moveToFirst();
        // A null display name is concatenated below as the text "null", so the copy is then named
        // null.
        String name = fileNameOnly(returnCursor.getString(nameIndex));
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();

        File output;
        // An empty directory name writes straight into getFilesDir(); the only caller passes
        // "ImagePicScope".
        if (!newDirName.equals("")) {
            File dir = new File(getFilesDir() + "/" + newDirName);
            if (!dir.exists()) {
                // Creates only one directory level, which is enough because getFilesDir() already
                // exists.
                dir.mkdir();
            }
            output = new File(getFilesDir() + "/" + newDirName + "/" + name);
        } else {
            output = new File(getFilesDir() + "/" + name);
        }
        // try-with-resources closes both streams even when copying fails; data moves in 1 KB
        // chunks until read returns -1.
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(output)) {
            int read = 0;
            int bufferSize = 1024;
            byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

        } catch (Exception e) {

            Log.e("Exception", e.getMessage());
            output.delete();
        }

        return output.getPath();
    }

    /**
     * Dexter reports the result through the listener, and the grant callback opens the picker. The
     * returned flag holds only a grant delivered before check() returns, and the callers here
     * ignore it.
     */
    public boolean permissionGranted(final Activity activity, String permissionName) {
        final boolean bPermissionGrant[] = {false};
        Dexter.withActivity(activity)
                .withPermission(permissionName)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        bPermissionGrant[0] = true;
                        imagePicker.pickImage();


                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // check for permanent denial of permission
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // OK in the rationale dialog continues the pending Dexter request, and
                        // Cancel aborts it.
                        showPermissionDialog(activity, token);
                    }
                })
                .check();

        return bPermissionGrant[0];
    }

    /**
     * Swallows every exception, including the NullPointerException thrown when no progress dialog
     * has been created yet, so the callers can call it unconditionally.
     */
    private void dismissDialog() {
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @SuppressLint("ResourceType")
    private void showPermissionDialog(Activity activity, PermissionToken token) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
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
     * Explains how to enable access by hand; from API 33 (TIRAMISU) the steps name Photos and
     * Videos instead of Storage.
     */
    private void showSettingsDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.show_setting_dialog, null);
        TextView textViewTitle = inflate.findViewById(R.id.dialog_title);
        textViewTitle.setText("Allow Selfie Camera to access photos  on your device.");
        builder.setCustomTitle(inflate);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMessage("1. Open Settings\n" +
                    "2. Tap permissions\n" +
                    "3. Turn on Photos and Videos.");
        } else {
            builder.setMessage("1. Open Settings\n" +
                    "2. Tap permissions\n" +
                    "3. Turn on Storage.");
        }

        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens this app's details page in system settings, where the user can grant the
                // denied permission.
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
     * Handles only code 100, the request made in openGalary. grantResults[0] is
     * WRITE_EXTERNAL_STORAGE, the first permission requested there. A grant opens the picker, and
     * a denial retries through Dexter for the same permission so the rationale or settings dialog
     * can appear.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_EXTERNAL_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePicker.pickImage();
        } else {
            permissionGranted(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Must equal the literal 100 passed to requestPermissions in openGalary, or
     * onRequestPermissionsResult would drop those answers.
     */
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 100;
    private static final String READ_MEDIA_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;

    /**
     * Checks READ_MEDIA_IMAGES and opens the picker when it is already held, showing a rationale
     * first if the system asks for one. Requests use code 1, which onRequestPermissionsResult
     * returns on early, so a grant here does not open the picker by itself.
     */
    private void requestRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            imagePicker.pickImage();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_MEDIA_IMAGES)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage("The App requires write Externel storage  permission for particular features to work as expected.")
                    .setTitle("Permission Required")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(DetailedStickerAdsActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);

        }
    }

    private void openSettings(Activity activity) {
        final Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        settingsIntent.setData(uri);
        // No request code 101 is handled in onActivityResult, so returning from settings triggers
        // nothing; the user must tap again.
        activity.startActivityForResult(settingsIntent, 101);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must exist before listeners are set, mContext before the
        // picker, and the database must be open before the lock and sticker queries.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_sticker_ads_activity);
        mContext = DetailedStickerAdsActivity.this;
        initUi();
        initializeImageChooser();
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing preference counts as "1", so the interstitial is preloaded by default;
        // onBackPressed reads the same key to decide whether to show it.
        String caliString = msharedPreferences.getString("inter_detailed_sticker", "1");
        if(caliString.equalsIgnoreCase("1")){
            setAdmobAds();
        }
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        dataSource = new DbDataSource(this);
        dataSource.openDatabase();
        currentCatId = getIntent().getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, 5);
        String bannerUri = getIntent().getStringExtra(AppUtilsSelfieCamera.KEY_STICKER_BANNER_URI);
        int stickerCount = getIntent().getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_COUNT, 0);
        lockType = dataSource.getCategoryLockType(currentCatId);
        // 11 in the database defers the lock type to the caller's intent extra, defaulting to 1
        // (download required).
        if (lockType == 11) {
            lockType = getIntent().getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_CATEGORY_LOCK_TYPE, 1);
        }
        btnStickerApply.setOnClickListener(btnApplyListner);
        showBannerAndStickers(currentCatId, bannerUri, stickerCount);
        // Created after the rest of setup.
        commonMethods = new CommonMethods(mContext);


    }

    private CommonMethods commonMethods;

    private void initUi() {
        imgViewBanner = findViewById(R.id.bannerImageView);
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(adapterListner);
        tvHint = findViewById(R.id.tvStickerHint);
        btnStickerApply = findViewById(R.id.sticker_apply_btn);
    }

    /**
     * Prefers banner bytes cached in the database and decodes them directly. Otherwise Picasso
     * downloads the URI without using or filling its memory cache. An OutOfMemoryError leaves the
     * banner unchanged instead of crashing.
     */
    private void showBannerImage(String bannerUri) {
        try {
            byte[] img = dataSource.getImageByUrl(bannerUri);
            if (img != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                imgViewBanner.setImageBitmap(bitmap);
            } else {
                Picasso.get()
                        .load(bannerUri)
                        .placeholder(R.drawable.place_holder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .error(R.drawable.error)
                        .into(imgViewBanner);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Uses the local stickers only when they can be trusted. Example: 10 stored against an
     * expected 12 while online triggers a fetch, and 12 of 12 shows the local grid. Offline, any
     * non-empty local set is shown. A null or empty local set always triggers a request, and if it
     * fails, onFailure shows the hint.
     */
    private void showBannerAndStickers(int currentCatId, String bannerUri, int count) {
        showBannerImage(bannerUri);
        StickerItem[] stickerItemArray = dataSource.getImagesByCatId(currentCatId, 3);
        if (AppUtils.isNetworkAvailable(DetailedStickerAdsActivity.this) && stickerItemArray != null && stickerItemArray.length != count) {
            callMainSticker = apiInterface.getStickerMain(currentCatId);
            callMainSticker.enqueue(callbackStickers);
        } else if (stickerItemArray != null && stickerItemArray.length > 0) {
            StickerAdapter stickerAdapter = new StickerAdapter(stickerItemArray, this);
            tvHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(stickerAdapter);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            callMainSticker = apiInterface.getStickerMain(currentCatId);
            callMainSticker.enqueue(callbackStickers);
        }
    }

    /**
     * Shows the server's stickers at once and passes the whole StickerMain to
     * StoreStickersService, which saves it for later local loads. A null response or body is
     * routed to onFailure.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            if (response == null || response.body() == null) {
                onFailure(call, null);
            } else {
                StickerMain stickerMain = response.body();
                StickerAdapter stickerAdapter = new StickerAdapter(stickerMain.getItems(), DetailedStickerAdsActivity.this);
                gridView.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.GONE);
                gridView.setAdapter(stickerAdapter);
                //save items in database
                Intent intent = new Intent(DetailedStickerAdsActivity.this, StoreStickersService.class);
                intent.putExtra("sticker_main", stickerMain);
                startService(intent);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            // INVISIBLE rather than GONE keeps the grid's space in the layout while the hint text
            // explains the failure.
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the label reflects an unlock made in onActivityResult, which
        // runs before onResume when this activity returns from the download screen.
        if (dataSource.isCategoryLockStatusUnlocked(currentCatId))
            btnStickerApply.setText("Apply");
        else btnStickerApply.setText("Free");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate; the null check covers an onCreate that failed
        // before dataSource was assigned.
        if (dataSource != null)
            dataSource.closeDatabase();
    }

    /**
     * Offers the download screen with the same request code as the lock check, so a successful
     * download unlocks the category.
     */
    private void showAccessDialog() {
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage("Download stickers to use.")
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DetailedStickerAdsActivity.this, DownloadStickerActivity.class);
                            startActivityForResult(intent, DOWNLOAD_STICKER_REQUEST_CODE);

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog = builder.create();
        }

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DOWNLOAD_STICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Unlocks the current category after a successful download; onResume then switches the
            // button text to Apply.
            dataSource.unLockCategory(currentCatId, "");
        } else if (requestCode == 3111 && resultCode == Activity.RESULT_OK) {
            // Request code 3111 with OK is treated as a picker result: the progress dialog shows,
            // and it is dismissed later by the picker callbacks or the copy task.
            showDialog();

            // Rebuilds the picker if the field is null, because submit needs a picker with this
            // activity as its callback.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        }
    }

    /**
     * Creates a new non-cancelable progress dialog on each call and stores it in progressDialog,
     * the instance that dismissDialog and the sticker callbacks close.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Same preference key as onCreate. The system back behavior is never called, so each path
        // ends in finish().
        String creativeInterAdsString = msharedPreferences.getString("inter_detailed_sticker", "1");
        if (creativeInterAdsString.equalsIgnoreCase("1")) {
            showAd();
        } else {

            finish();
        }
    }

    Dialog loadingdialog;


    public void showLoadingAdDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        // Full-screen transparent dialog with a "Loading ad" label, covering showAd's one-second
        // wait; the user can cancel it with back.
        loadingdialog = new Dialog(this, R.style.AppTheme);

        try {
            loadingdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingdialog.setContentView(R.layout.loading_ad);

        TextView loadingtext = loadingdialog.findViewById(R.id.textloading);

        String style = "Loading ad";

        loadingtext.setText(style);
        loadingdialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        loadingdialog.setCancelable(true);
        loadingdialog.show();
    }

    /**
     * To dismiss the Ad progress Dialouge
     */
    private void dismissAdDialog() {
        // The ad callbacks may call this before showLoadingAdDialog has ever run, so a null dialog
        // must be tolerated.
        if (loadingdialog != null) {
            if (loadingdialog.isShowing()) {
                loadingdialog.dismiss();
            }
        }
    }

    private InterstitialAd interstitialAds;

    /**
     * Waits one second after showing the loading dialog, then picks the first available ad.
     * Example: if the primary load failed, onAdFailedToLoad cleared interstitialAds and requested
     * the backup, so a loaded backup is shown. Every branch finishes the activity, and with no ad
     * the loading dialog is closed first.
     */
    private void showAd() {
        showLoadingAdDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAds != null) {
                    interstitialAds.show(DetailedStickerAdsActivity.this);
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
     * Called back by the superclass when the backup interstitial closes; it removes the loading
     * dialog and finishes.
     */
    @Override
    public void onDismissBackUpAds() {
        dismissAdDialog();
        finish();
    }

    /**
     * Uses only the first chosen image. On Q and later the content URI is copied in the background
     * and the copy task closes the progress dialog. Earlier versions verify the original file path
     * directly. Any exception, including an empty list's IndexOutOfBoundsException, closes the
     * dialog and shows a toast.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = Uri.parse(list.get(0).getQueryUri());
                new CopyPickedImageTask(uri).execute();

            } else {
                String path = list.get(0).getOriginalPath();
                dismissDialog();

                verifyImagePath(path);
            }

        } catch (Exception e) {
            dismissDialog();
            Toast.makeText(DetailedStickerAdsActivity.this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String s) {
        // Only the progress dialog is closed; the user gets no message.
        dismissDialog();
    }

    /**
     * Either caller may run this, so the toasts and the editor launch are posted with
     * runOnUiThread. A null path or failed bounds check gives a toast; otherwise the image goes to
     * ShowAd.
     */
    private void verifyImagePath(String imagePath) {
        if (imagePath != null) {
            if (!verifyImageHeightAndWidth(imagePath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowAd(imagePath);


                    }
                });
                return;
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetailedStickerAdsActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Decodes only the bounds, so no pixels are allocated. A missing file leaves width or height at
     * 0 and an unreadable image at -1, and the check fails.
     */
    private boolean verifyImageHeightAndWidth(String selectedImagePath) {
        boolean verify = true;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // On an IOException the option fields keep their defaults, so the dimension check below
        // fails.
        try (FileInputStream in = new FileInputStream(selectedImagePath)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            verify = false;
        }
        return verify;
    }


    /**
     * Shows no ad. It opens EditorActivity with seven edit options, the image path and the current
     * category id, then finishes this activity so back returns past it.
     */
    public void ShowAd(String imagePath) {
        String[] blurArray = {"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"};
        Intent intent = new Intent(DetailedStickerAdsActivity.this, EditorActivity.class);
        intent.putExtra("blur", "editor");
        intent.putExtra("editOptions", blurArray);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("sticker_category", currentCatId);
        startActivity(intent);
        finish();
    }
}
