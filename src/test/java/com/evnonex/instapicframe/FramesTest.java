/*
 * Robolectric tests, run with native graphics, that drive the frame grid (MainActivity), the frame
 * screen (FramesActivity) and the share screen (ShareActivity) through flings, swipes, clicks and
 * delivered activity results. Pictures are checked pixel by pixel: the stored test photo is red on
 * its left half and blue on its right, and the frame's border has a purple tint. The test media
 * store is read through TestCreateSDKApplication.mediaStore to see which items a screen kept or
 * removed. Each test starts from preferences reset in setUp, and several tests clear the
 * started-activity queue before the click whose launch they inspect.
 */
package com.evnonex.instapicframe;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;
import com.out.multitouch.ClipArt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.concurrent.TimeUnit;

import static com.evnonex.testing.AppTestSupport.read;
import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.stored;
import static com.evnonex.testing.AppTestSupport.swipe;
import static com.evnonex.testing.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * The application under Robolectric; it is used for preferences, resources, the content
     * resolver and its shadow's started-activity queue.
     */
    private Application app;

    @Before
    public void setUp() {
        // Both switches are written as "0" with commit(), which writes synchronously, so the
        // activities built later in each test read the new values at creation.
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_frame_pick", "0")
                .putString("inter_share_done", "0").commit();
    }

    /**
     * Calls the grid's gesture detector directly instead of dispatching touches. It uses a DOWN at
     * x 200 and an UP at 200 + dx, both 10 px below the top of the target view, so the detector
     * flips the flipper under that point. A negative dx moves to the next page: -300 goes from
     * page 0 to page 1.
     */
    private static void fling(MainActivity grid, View on, float dx) {
        int[] at = new int[2];
        on.getLocationOnScreen(at);
        float y = at[1] + 10;
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0);
        MotionEvent end = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200 + dx, y, 0);
        // MyGestureDetector is an inner class, so it needs the activity instance as its outer
        // object; the velocity is ten times the distance.
        grid.new MyGestureDetector().onFling(start, end, dx * 10, 0);
    }

    /**
     * A page dot counts as active when Robolectric records that its background was inflated from
     * R.drawable.active.
     */
    private static boolean active(MainActivity grid, int dot) {
        return shadowOf(grid.findViewById(dot).getBackground()).getCreatedFromResId() == R.drawable.active;
    }

    @Test
    public void flingsFlipThePageUnderTheFingerAndMoveItsDot() {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two grids share the height below the title.
        int title = grid.findViewById(R.id.txt_tapGrid).getHeight();
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        assertTrue(title > 0);
        // Each grid gets half of the height left below the title, minus 15 px. For example, a 1920
        // px screen with a 100 px title gives (1920 - 100) / 2 - 15 = 895.
        assertEquals((screen - title) / 2 - 15, grid.findViewById(R.id.inflate_layoutShape).getLayoutParams().height);
        ViewFlipper frames = grid.findViewById(R.id.flipper);
        ViewFlipper shapes = grid.findViewById(R.id.flipper2);
        fling(grid, frames, -300);
        assertEquals(1, frames.getDisplayedChild());
        assertEquals(0, shapes.getDisplayedChild());
        assertTrue(active(grid, R.id.framepage_2));
        assertFalse(active(grid, R.id.framepage_1));

        // Four more flings from page 1 reach page 5, the sixth and last page. The next fling wraps
        // around to page 0.
        for (int i = 0; i < 4; i++) {
            fling(grid, frames, -300);
        }
        fling(grid, frames, -300);
        assertEquals(0, frames.getDisplayedChild());
        assertTrue(active(grid, R.id.framepage_1));
        // A rightward fling from the first page wraps back to the last page, index 5, and lights
        // framepage_6.
        fling(grid, frames, 300);
        assertEquals(5, frames.getDisplayedChild());
        assertTrue(active(grid, R.id.framepage_6));

        // Flinging on the shapes flipper moves only that flipper and its own dots.
        fling(grid, shapes, -300);
        assertEquals(1, shapes.getDisplayedChild());
        assertTrue(active(grid, R.id.shapepage_2));
    }

    @Test
    public void swipesFlipTheGridsOpeningNothingAndATapOpensTheFrameUnderIt() {
        // The image-read permission is granted before creation, so the grid opens with it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ViewFlipper frames = grid.findViewById(R.id.flipper);
        ViewFlipper shapes = grid.findViewById(R.id.flipper2);
        // One swipe on frames and two on shapes leave them at pages 1 and 2. No activity is
        // started, so a swipe is not taken as a tap on a frame.
        swipe(frames);
        swipe(shapes);
        swipe(shapes);
        assertEquals(1, frames.getDisplayedChild());
        assertEquals(2, shapes.getDisplayedChild());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The tapped view is the first cell of the third shapes page, and it launches
        // FramesActivity with frame_number 9.
        tap(((ViewGroup) shapes.getCurrentView()).getChildAt(0));
        Intent frame = shadowOf(app).getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), frame.getComponent().getClassName());
        assertEquals(9, frame.getIntExtra("frame_number", 0));

        // A bare view with no tag passed to clickFrame starts nothing.
        View tagless = new View(grid);
        grid.clickFrame(tagless);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backFollowsTheFramesBackSwitch() {
        // With the back switch at "0", back finishes the grid at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_frames_back", "0").commit();
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid.onBackPressed();
        assertTrue(grid.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_frames_back", "1").commit();
        MainActivity withAd = Robolectric.buildActivity(MainActivity.class).setup().get();
        withAd.onBackPressed();
        // With the switch at "1", the test advances the clock 3.5 s before it expects the grid to
        // be finishing.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(withAd.isFinishing());
    }

    private static void isFrameBorder(int pixel) {
        // Passes when red is within 30 of 0x8E and blue within 30 of 0xAA. The pixel's hex value
        // is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x8E) < 30 && Math.abs(Color.blue(pixel) - 0xAA) < 30);
    }

    @Test
    public void theFrameScreenComposesPhotoAndFrameAndSharingAtOnceSavesTheWholeFrame() throws Exception {
        // Both qualifiers use the same 360dp width at different densities: 1080 px at xxhdpi and
        // 720 px at xhdpi. The same flow is therefore checked against two pixel widths.
        for (String screenSize : new String[]{"w360dp-h640dp-xxhdpi", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(screenSize);
            Intent intent = new Intent(app, FramesActivity.class).putExtra("frame_number", 2);
            FramesActivity screen = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
            screen.findViewById(R.id.framePick).performClick();
            // The pick request is taken from the screen's for-result queue, and the application's
            // queue is then cleared. After that, the next started activity can only be the share
            // launch.
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(app).clearNextStartedActivities();
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(stored("photo.jpg", 200)));
            // Next composes the picked photo into frame 2 and starts ShareActivity with the
            // composed picture's URI as its data.
            screen.findViewById(R.id.frameNext).performClick();

            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            Bitmap composed = read(share.getData());
            // The frame's border (purple) at the edge, the photo (red left, blue right) inside.
            isFrameBorder(composed.getPixel(5, composed.getHeight() / 2));
            int left = composed.getPixel(composed.getWidth() / 4, composed.getHeight() / 2);
            assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
            int right = composed.getPixel(composed.getWidth() * 3 / 4, composed.getHeight() / 2);
            assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);

            // Share at once, with no overlay: the frame picture, whole, scaled to fit a narrower screen.
            ShareActivity sharing = shareScreen(share.getData());
            settle();
            shadowOf(app).clearNextStartedActivities();
            // shreStkrTxtClick picks its action from the view it is given, so each button is
            // reached through the parent of its label.
            sharing.shreStkrTxtClick((View) sharing.findViewById(R.id.text_sharetxt).getParent());
            Bitmap saved = read(shadowOf(app).getNextStartedActivity().getData());
            // The saved picture is square, with a side equal to the smaller of the composition's
            // width and the screen's width. For example, a 1080 px composition on a 720 px screen
            // saves at 720 x 720.
            int side = Math.min(composed.getWidth(), app.getResources().getDisplayMetrics().widthPixels);
            assertEquals(side, saved.getWidth());
            assertEquals(side, saved.getHeight());
            // The border is still 3 px in from the right and bottom edges, so the whole frame was
            // scaled rather than cropped.
            isFrameBorder(saved.getPixel(side - 3, side / 2));
            isFrameBorder(saved.getPixel(side / 2, side - 3));
        }
    }

    /**
     * Opens ShareActivity on the given picture URI, carried as the intent data.
     */
    private ShareActivity shareScreen(Uri data) {
        return Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).setData(data)).setup().get();
    }

    @Test
    public void theShareScreenRefusesAMissingPicture() {
        // No item exists at this URI, so the screen finishes and toasts "Unsupported file..".
        ShareActivity screen = shareScreen(Uri.parse("content://media/external/images/media/999"));
        assertTrue(screen.isFinishing());
        assertEquals("Unsupported file..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaysAreAddedAndShareSavesThePictureWithoutTheirControls() throws Exception {
        Uri temporary = stored("framed.jpg", 200);
        ShareActivity screen = shareScreen(temporary);
        // Opening the share screen deletes the stored picture it was given from the media store.
        assertFalse("the temporary picture is removed", TestCreateSDKApplication.mediaStore.all().contains(temporary));
        FrameLayout layout = screen.findViewById(R.id.finalImageLayout);

        screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_txt_btn).getParent());
        Intent textRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The text result carries the text, size and colour extras that the screen reads. The text
        // overlay becomes the layout's second child.
        shadowOf(screen).receiveResult(textRequest, Activity.RESULT_OK,
                new Intent().putExtra("text", "Hello").putExtra("textsize", 40).putExtra("textcolor", Color.WHITE));
        ClipArt textOverlay = (ClipArt) layout.getChildAt(1);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The text overlay is wider than a fifth of the screen.
        assertTrue(textOverlay.getLayoutParams().width > width / 5);

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_stickertxt).getParent());
        Intent stickerRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 30 x 20 PNG is sent as the sticker, and the overlay takes the bitmap's 30 px
        // width.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen).receiveResult(stickerRequest, Activity.RESULT_OK, new Intent().putExtra("stickerImage", png.toByteArray()));
        ClipArt stickerOverlay = (ClipArt) layout.getChildAt(2);
        assertEquals(30, stickerOverlay.getLayoutParams().width);

        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        shadowOf(app).clearNextStartedActivities();
        // With overlays present, share saves the layout and opens Photoshare on the saved picture.
        // Its width matches the layout's width.
        screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_sharetxt).getParent());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        Bitmap saved = read(share.getData());
        assertEquals(layout.getWidth(), saved.getWidth());
        // The overlays' delete controls are hidden in the saved picture.
        assertEquals(View.GONE, stickerOverlay.getChildAt(1).getVisibility());

        // A touch shows the overlay's delete control, which deletes it.
        float x = stickerOverlay.getWidth() / 2f, y = stickerOverlay.getHeight() / 2f;
        // A DOWN and UP at the overlay's centre count as a tap. The tap shows the delete control,
        // its second child, and clicking that control removes the overlay from the layout.
        stickerOverlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        stickerOverlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, stickerOverlay.getChildAt(1).getVisibility());
        stickerOverlay.getChildAt(1).performClick();
        assertEquals(-1, layout.indexOfChild(stickerOverlay));
    }

    @Test
    public void aShareWhoseSaveFailsOpensNothingAndLeavesNoItem() throws Exception {
        ShareActivity screen = shareScreen(stored("framed.jpg", 200));
        settle();
        // Android 10+: the media store's files cannot be written.
        File mediaFiles = new File(app.getCacheDir(), "media-store");
        for (File file : mediaFiles.listFiles()) {
            file.delete();
        }
        mediaFiles.delete();
        assertTrue(mediaFiles.createNewFile());
        screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_sharetxt).getParent());
        // A failed save starts no activity and leaves no half-made item in the store.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(TestCreateSDKApplication.mediaStore.all().isEmpty());

        // Below Android 10: the pictures folder cannot be made.
        int sdk = Build.VERSION.SDK_INT;
        File folder = new File(PicFramesUtils.FOLDER_PATH);
        try {
            // SDK_INT is forced to 28 so the share takes the folder path. A plain file at
            // FOLDER_PATH makes that folder impossible to create.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            folder.getParentFile().mkdirs();
            folder.delete();
            assertTrue(folder.createNewFile());
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_sharetxt).getParent());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The real SDK level is restored and the blocking file deleted even on failure, so
            // later tests see the normal environment.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            folder.delete();
        }
    }

    @Test
    public void aPictureIsFoundAndDeletedByItsName() {
        ContentValues named = new ContentValues();
        named.put(MediaStore.MediaColumns.DISPLAY_NAME, "old.jpg");
        // A row is inserted with only a display name. getUriFromDisplayName must find it by that
        // name, and deleteFileUsingDisplayName must remove it, leaving the store empty.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, named);
        assertEquals(uri, ShareActivity.getUriFromDisplayName(app, "old.jpg"));
        assertTrue(ShareActivity.deleteFileUsingDisplayName(app, "old.jpg"));
        assertTrue(TestCreateSDKApplication.mediaStore.all().isEmpty());
    }

    @Test
    public void theStickerButtonOfflineOnlySaysSo() throws Exception {
        ShareActivity screen = shareScreen(stored("framed.jpg", 200));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the connectivity manager reports is marked disconnected. The sticker
        // button then starts nothing and shows only the connection toast.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        screen.shreStkrTxtClick((View) screen.findViewById(R.id.text_stickertxt).getParent());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
    }
}
