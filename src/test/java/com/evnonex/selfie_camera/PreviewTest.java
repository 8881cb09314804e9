/*
 * Drives the Preview screen under Robolectric with native graphics and checks what it writes to
 * the media store of TestCreateSDKApplication. preview() starts the screen from a capture Uri and
 * waits until a picture is shown. saved() then takes the newest store entry as the picture Preview
 * wrote, and the colour helpers sample its pixels to tell which way it is turned. The tests cover
 * turning and mirroring a front capture, square framing, delete, back, sharing, and a gallery pick
 * at two SDK levels, which the last test switches through a static field and restores afterwards.
 */
package com.evnonex.selfie_camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.selfie_camera.Activities.Preview;
import com.evnonex.selfie_camera.Activities.SelfieMainActivity;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.evnonex.testing.AppTestSupport.read;
import static com.evnonex.testing.AppTestSupport.stored;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so "0" is stored before any activity reads the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_preview_done", "0").commit();
    }

    private Preview preview(Uri capture, int flag) throws Exception {
        // file_cap, flag, cameraId and filterPos are the extras SelfieMainActivityTest finds on
        // the intent the camera screen starts; flag 1 is the framing checked in
        // squareFramingCropsTheCapture.
        Intent intent = new Intent(app, Preview.class).putExtra("file_cap", capture.toString()).putExtra("flag", flag)
                .putExtra("rotation", 0).putExtra("cameraId", 1).putExtra("filterPos", 0);
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Polls until cap_image has a drawable, so each caller gets the screen only once a picture
        // is shown.
        waitFor("the processed picture", () -> ((ImageView) preview.findViewById(R.id.cap_image)).getDrawable() != null);
        return preview;
    }

    private static Uri saved() {
        // The newest entry is last in all(), so this is the picture stored most recently; with an
        // empty store get(-1) throws instead of returning null.
        return TestCreateSDKApplication.mediaStore.all().get(TestCreateSDKApplication.mediaStore.all().size() - 1);
    }

    private static void isRed(int pixel) {
        // Red means a red channel above 200 and blue below 60, e.g. 0xFFFF0000 passes isRed and
        // fails isBlue; the pixel's hex string is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    private static void isBlue(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void aFrontCaptureIsTurnedMirroredSavedAndShared() throws Exception {
        Uri capture = stored("capture.jpg", 200);
        Preview preview = preview(capture, 0);
        // Preview removes the incoming capture from the store, so the picture read next is its own
        // saved copy.
        assertFalse("the temporary capture is removed", TestCreateSDKApplication.mediaStore.all().contains(capture));
        Bitmap picture = read(saved());
        // Turned upright (270 degrees for the front camera) and mirrored: the red half ends at the bottom.
        assertEquals(200, picture.getWidth());
        assertEquals(300, picture.getHeight());
        // x = 100 is the middle column of the 200-pixel width; y = 30 and y = 270 sit 30 pixels
        // from the top and bottom edges of the 300-pixel height.
        isBlue(picture.getPixel(100, 30));
        isRed(picture.getPixel(100, 270));

        // One tap on rotate turns the shown bitmap a further quarter turn, so its width goes from
        // 200 to 300.
        preview.findViewById(R.id.rotate_llayout).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());

        // Moves the main looper clock 2.1 s ahead and runs everything due in that time before the
        // share tap, as the gallery test also does.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        preview.findViewById(R.id.share_llayout).performClick();
        // Pops the intent Preview started for sharing; it must name the Photoshare activity and
        // carry the saved Uri as its data.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        assertEquals(saved(), share.getData());
        // The shared picture is turned as shown.
        assertEquals(300, read(share.getData()).getWidth());
    }

    @Test
    public void squareFramingCropsTheCapture() throws Exception {
        // flag 1 asks Preview for square framing; only the equal sides are checked, not a size.
        preview(stored("capture.jpg", 200), 1);
        Bitmap picture = read(saved());
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    @Test
    public void deleteAsksAndRemovesTheSavedPicture() throws Exception {
        Preview preview = preview(stored("capture.jpg", 200), 0);
        Uri saved = saved();
        // Tapping delete opens a dialog; btnNo dismisses it, and the saved Uri must still be in
        // the store.
        preview.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(TestCreateSDKApplication.mediaStore.all().contains(saved));

        // 1.1 s of main looper time passes before the second delete tap, after which btnYes must
        // remove the saved picture and finish the screen.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        preview.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertFalse(TestCreateSDKApplication.mediaStore.all().contains(saved));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backKeepsTheSavedPicture() throws Exception {
        Preview preview = preview(stored("capture.jpg", 200), 0);
        Uri saved = saved();
        // Back finishes the screen and leaves the saved picture in place, unlike btnYes in the
        // delete dialog.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertTrue(TestCreateSDKApplication.mediaStore.all().contains(saved));
    }

    @Test
    public void aGalleryPhotoIsShownAsItIsAndSharedAboveAndBelowAndroid10() throws Exception {
        SelfieMainActivity camera = Robolectric.buildActivity(SelfieMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // Clearing after 2.1 s drops whatever the camera screen launched by itself, so the next
        // started activity is the one the gallery tap opens.
        shadowOf(app).clearNextStartedActivities();
        camera.findViewById(R.id.gallery).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Preview.class.getName(), opened.getComponent().getClassName());

        int sdk = Build.VERSION.SDK_INT;
        try {
            // The same gallery intent is replayed first at the running SDK level and then at P
            // (API 28), below Q (API 29), with SDK_INT overwritten by reflection for each round.
            for (int version : new int[]{sdk, Build.VERSION_CODES.P}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", version);
                Preview preview = Robolectric.buildActivity(Preview.class, opened).setup().get();
                // Preview asks for a picture with startActivityForResult; receiveResult answers
                // that request with RESULT_OK and the stored photo's Uri.
                Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
                Uri photo = stored("photo.jpg", 200);
                shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
                waitFor("the picked picture", () -> ((ImageView) preview.findViewById(R.id.cap_image)).getDrawable() != null);
                assertFalse(preview.isFinishing());
                assertTrue("the user's photo stays", TestCreateSDKApplication.mediaStore.all().contains(photo));

                // Old started activities are cleared so the next one read in this round is the
                // share intent.
                shadowOf(app).clearNextStartedActivities();
                ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
                preview.findViewById(R.id.share_llayout).performClick();
                Uri shared = shadowOf(app).getNextStartedActivity().getData();
                // Only from Q on must the shared Uri be the newest store entry; at P just the
                // picture behind the shared Uri is checked.
                if (version >= Build.VERSION_CODES.Q) {
                    assertEquals(saved(), shared);
                }
                Bitmap picture = read(shared);
                // Width 300 with red near the left edge at x = 30 shows the photo kept as it came,
                // not turned as a capture is.
                assertEquals(300, picture.getWidth());
                isRed(picture.getPixel(30, 100));
            }
        } finally {
            // Restoring in finally keeps a failed round from leaving SDK_INT at P for the tests
            // run after it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
