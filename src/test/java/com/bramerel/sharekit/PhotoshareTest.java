/*
 * Robolectric tests for the share screen, run with native graphics so pixels can be read. Each
 * test writes a 40 by 30 red PNG into the cache directory and opens the screen on its file Uri,
 * and open() idles the main looper so posted work finishes. Helpers flip string switches in the
 * default preferences, share and return from the chooser to reach the feedback sheet, and rate in
 * that sheet. The tests cover the share intent, where a rating sends the user, the cross-promotion
 * row and the native ad slot.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoshareTest {
    private Uri picture;

    @Before
    public void makePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file sits in the app's cache directory; the share test below expects it to reach
        // other apps through the app's file provider.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file);
    }

    @After
    public void noFill() {
        StandIn.setFill(false);
    }

    private ActivityController<Photoshare> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photoshare.class).setData(picture);
        ActivityController<Photoshare> controller = Robolectric.buildActivity(Photoshare.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void setSwitch(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Shares, comes back from the chooser and returns the feedback sheet it then offers (or null). */
    private CustomFeedbackDialog shareAndReturn(Photoshare screen) {
        screen.findViewById(R.id.btnShare).performClick();
        // Sharing starts the chooser for a result; feeding RESULT_OK back simulates the user
        // returning from it.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        // Clears the chooser from the started-activity record so later checks see only what the
        // rating starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("customBottomSheet");
        // The cast passes null through when no sheet was added under that tag.
        return (CustomFeedbackDialog) sheet;
    }

    private void rateAndPress(Photoshare screen, CustomFeedbackDialog sheet, float stars) {
        AppCompatRatingBar bar = sheet.getView().findViewById(R.id.ratingBar);
        // The rating is set on the bar first, then the rate button is pressed and the looper idled
        // to run what it posts.
        bar.setRating(stars);
        sheet.getView().findViewById(R.id.rateNowBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThePictureSharesItAndBackReturnsOk() {
        Photoshare screen = open().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.shareImage)).getDrawable();
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals(Color.RED, shown.getBitmap().getPixel(5, 5));

        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Other apps get the file through the app's content provider, not as a file: Uri.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(screen.getPackageName() + ".fileprovider", stream.getAuthority());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen.onBackPressed();
        // Back hands RESULT_OK to the caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackSheetSendsLowAndHalfStarRatingsToMailAndIsNotOfferedAgain() {
        // 0 and 3.5 fall below four stars and 4.5 is a half star, and all three go to mail; the
        // feedback flag is reset before each round so the sheet is offered again.
        for (float stars : new float[]{0f, 3.5f, 4.5f}) {
            Photoshare.updateFeedBackGivenPreference(RuntimeEnvironment.getApplication(), false);
            Photoshare screen = open().get();
            CustomFeedbackDialog sheet = shareAndReturn(screen);
            assertNotNull(sheet);
            rateAndPress(screen, sheet, stars);
            Intent mail = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
            assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            assertTrue(Photoshare.isFeedBackGiven(screen));
        }
        // A sheet showing when the screen is recreated (a rotation) comes back and works.
        Photoshare.updateFeedBackGivenPreference(RuntimeEnvironment.getApplication(), false);
        ActivityController<Photoshare> rotating = open();
        shareAndReturn(rotating.get());
        // recreate() rebuilds the screen while the sheet is showing, and the fragment manager is
        // expected to restore it under the same tag.
        rotating.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Photoshare rotated = rotating.get();
        rateAndPress(rotated, (CustomFeedbackDialog) rotated.getSupportFragmentManager().findFragmentByTag("customBottomSheet"), 1f);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(rotated).getNextStartedActivity().getAction());

        // Feedback is now marked given, so sharing again offers no sheet.
        Photoshare again = open().get();
        assertNull(shareAndReturn(again));
    }

    @Test
    public void topRatingsGoToTheStoreOrTheReviewFlowPerRateAppMode() {
        // Mode "0" sends a five-star rating to the store page through a market: link and closes
        // the sheet.
        setSwitch("rate_app_mode", "0");
        Photoshare screen = open().get();
        CustomFeedbackDialog storeSheet = shareAndReturn(screen);
        rateAndPress(screen, storeSheet, 5f);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertTrue(Photoshare.isFeedBackGiven(screen));
        assertFalse(storeSheet.isAdded());

        Photoshare.updateFeedBackGivenPreference(screen, false);
        // Mode "1" instead asks for the in-app review flow, which starts no activity.
        setSwitch("rate_app_mode", "1");
        Photoshare reviewing = open().get();
        CustomFeedbackDialog sheet = shareAndReturn(reviewing);
        rateAndPress(reviewing, sheet, 4f);
        // The Play review flow was asked for: no store page or mail, and the sheet closed.
        assertNull(shadowOf(reviewing).getNextStartedActivity());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void crossPromotionRowFollowsCrosspromoShare() {
        // The cross-promotion list is read from the "user" preferences as a JSON array of name and
        // icon URL pairs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("json_stringphotoapp", "[{\"appName\":\"Yoga\",\"iconUrl\":\"http://127.0.0.1:1/y.png\"},"
                        + "{\"appName\":\"Cook\",\"iconUrl\":\"http://127.0.0.1:1/c.png\"}]").commit();
        setSwitch("crosspromo_share", "0");
        RecyclerView row = open().get().findViewById(R.id.recyclerCrossPromo);
        assertEquals(View.GONE, row.getVisibility());

        setSwitch("crosspromo_share", "1");
        row = open().get().findViewById(R.id.recyclerCrossPromo);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(2, row.getAdapter().getItemCount());
        // Measuring and laying out the row creates its children so the first app's name can be
        // read.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1000, 300);
        assertEquals("Yoga", ((TextView) row.getChildAt(0).findViewById(R.id.tvCrossPromoFirst)).getText().toString());
    }

    @Test
    public void nativeAdSlotIsFilledOnlyWhenAnAdArrives() {
        LinearLayout slot = open().get().findViewById(R.id.nativeAdContainer);
        // Without fill the slot stays empty.
        assertEquals(0, slot.getChildCount());

        StandIn.setFill(true);
        slot = open().get().findViewById(R.id.nativeAdContainer);
        NativeAdView ad = (NativeAdView) slot.getChildAt(0);
        // The filled native ad view carries a headline and an Install call-to-action button.
        assertTrue(((TextView) ad.getHeadlineView()).getText().length() > 0);
        assertEquals("Install", ((Button) ad.getCallToActionView()).getText().toString());
        // Its close button removes the ad view from the slot.
        ad.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(0, slot.getChildCount());
    }
}
