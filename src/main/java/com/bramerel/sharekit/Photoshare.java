/*
 * Opens with a picture Uri in the intent data, decodes it into the preview, and shares it through
 * a chooser started for a result. When the chooser returns and the "feedback_given" flag in the
 * RateThisApp preferences is false, the feedback dialog opens. updateFeedBackGivenPreference and
 * isFeedBackGiven are the static accessors for that flag. The rate button, the cross-promotion row
 * and the native ad are each switched on in onCreate from stored settings.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.rateapp.RateThisApp;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * The share screen: shows the picture of the Uri it was started with and hands it to other apps.
 * After a share it offers the feedback sheet until feedback has been given; it also offers the rate
 * dialog, the cross-promotion row (crosspromo_share) and a native ad (native_share).
 * Back returns RESULT_OK, so the calling screen stays.
 */
public class Photoshare extends AppCompatActivity {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_FEEDBACK_GIVEN = "feedback_given";
    private static final int REQUEST_SHARE = 7;
    private static final String NATIVE_SHARE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000020";

    private Uri imageUri;

    public static void updateFeedBackGivenPreference(Context context, boolean given) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FEEDBACK_GIVEN, given).apply();
    }

    public static boolean isFeedBackGiven(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FEEDBACK_GIVEN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshare);
        // With no data Uri, decode gives null, the preview stays empty and share does nothing.
        imageUri = getIntent().getData();
        ((ImageView) findViewById(R.id.shareImage)).setImageBitmap(decode(imageUri));
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
        // The on-screen back button goes through onBackPressed, so it also returns RESULT_OK.
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        RateThisApp rateThisApp = new RateThisApp(this);
        View rate = findViewById(R.id.btnRate);
        // Visibility is decided once, when the screen is created.
        rate.setVisibility(rateThisApp.shouldShowRateDialog(this) ? View.VISIBLE : View.GONE);
        rate.setOnClickListener(v -> rateThisApp.showRateDialog(this, getPackageName(), getString(R.string.app_name)));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // crosspromo_share defaults to "0" (off) and native_share to "1" (on); only the exact
        // string "1" turns either one on.
        if ("1".equals(preferences.getString("crosspromo_share", "0"))) {
            showCrossPromotion();
        }
        if ("1".equals(preferences.getString("native_share", "1"))) {
            // The instance is not kept; the ad appears when its load completes.
            new AdmobAds(this, findViewById(R.id.nativeAdContainer), NATIVE_SHARE_AD_UNIT_ID).refreshAd();
        }
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The stream is closed either way. Any exception gives null, as does a stream
        // BitmapFactory cannot decode, and that only clears the preview.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private void share() {
        if (imageUri == null) {
            return;
        }
        // A file: Uri goes through the package's ".fileprovider" authority, which throws
        // IllegalArgumentException for a file outside its configured paths; other schemes are
        // passed on unchanged.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        // Other apps get a content: Uri for a picture file.
        send.putExtra(Intent.EXTRA_STREAM, "file".equals(imageUri.getScheme())
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri.getPath()))
                : imageUri);
        // The read grant lets the receiving app open the content Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Started for a result so onActivityResult runs when the chooser closes; the result code
        // is not checked, so a cancelled chooser counts as well.
        startActivityForResult(Intent.createChooser(send, "Share via"), REQUEST_SHARE);
    }

    private void showCrossPromotion() {
        List<AppsListHealthApp> apps = AppsListHealthApp.cached(this);
        // With nothing cached, the row keeps its layout state.
        if (apps.isEmpty()) {
            return;
        }
        RecyclerView row = findViewById(R.id.recyclerCrossPromo);
        row.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(new FirstScreenCrossPromoAdapter(this, apps));
        row.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The feedback sheet comes back after every share until the flag is set to true.
        if (requestCode == REQUEST_SHARE && !isFeedBackGiven(this)) {
            new RatingClass(this, getSupportFragmentManager()).showFeedBackDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
