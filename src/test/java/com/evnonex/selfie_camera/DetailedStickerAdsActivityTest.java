/*
 * Robolectric tests of the sticker category screen against the local server started by
 * startServer. The screen loads a category's stickers from the server. Its apply button then
 * either picks a gallery photo and hands it to the editor or, for a locked category, first goes
 * through the download screen. Photos are written into the test media store through the content
 * resolver, so the screen reads them as a picker's result would give them. Native graphics mode
 * makes bitmap decoding real, which the check that refuses a non-picture relies on.
 */
package com.evnonex.selfie_camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.selfie_camera.Activities.DetailedStickerAdsActivity;
import com.evnonex.selfie_camera.Activities.DownloadStickerActivity;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;

import static com.evnonex.testing.AppTestSupport.picture;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailedStickerAdsActivityTest {

    /**
     * Opens the screen for one category, with a banner URL on the local server and a sticker count
     * of 3. It then polls until the grid's adapter holds exactly those 3 stickers, so a test only
     * starts once loading has finished. lockType is passed on unchanged: these tests use 0 for a
     * free category and 1 for a locked one.
     */
    private ActivityController<DetailedStickerAdsActivity> open(int catId, int lockType) throws Exception {
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedStickerAdsActivity.class)
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, catId)
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_BANNER_URI, "http://127.0.0.1:8765/stickers/img/banner_" + catId + ".png")
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_COUNT, 3)
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CATEGORY_LOCK_TYPE, lockType);
        ActivityController<DetailedStickerAdsActivity> screen = Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup();
        GridView grid = screen.get().findViewById(R.id.gridView);
        waitFor("the category's stickers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return screen;
    }

    /**
     * Inserts an empty media store row, then sets its display name, then writes the bytes. The row
     * must exist before it can be renamed or opened for writing. The returned URI is what a
     * picker's result would carry.
     */
    private static Uri stored(String name, byte[] bytes) throws Exception {
        Uri photo = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().update(photo, values, null, null);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(photo)) {
            out.write(bytes);
        }
        return photo;
    }

    @Test
    public void aFreeCategoryPicksAPhotoAndOpensTheEditorOnItButRefusesANonPicture() throws Exception {
        DetailedStickerAdsActivity screen = open(5, 0).get();
        screen.findViewById(R.id.sticker_apply_btn).performClick();
        // On a free category, apply starts an activity for a result. Its intent is kept so results
        // can be sent back to it. The application's queue of started activities is cleared so
        // later checks see only what those results cause.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Bytes that are not an image, even under a .png name, bring only the format toast: the
        // screen stays open and no activity starts.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(stored("notes.png", "not a picture".getBytes())));
        waitFor("the refusal", () -> "Image format not supported..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A real 120 by 80 PNG reaches the editor. The editor intent carries blur set to "editor",
        // seven edit options, category id 5 and a file path whose contents equal the picked bytes,
        // so the photo is copied byte for byte.
        byte[] bytes = Files.readAllBytes(picture("picked.png", 120, 80).toPath());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(stored("picked.png", bytes)));
        // peek, not get, so a started activity that is not the editor stays in the queue while
        // polling continues.
        waitFor("the editor", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && EditorActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("editor", editor.getStringExtra("blur"));
        assertEquals(7, editor.getStringArrayExtra("editOptions").length);
        assertEquals(5, editor.getIntExtra("sticker_category", 0));
        assertArrayEquals(bytes, Files.readAllBytes(new java.io.File(editor.getStringExtra("imagePath")).toPath()));
    }

    @Test
    public void aCategoryTheServerLacksShowsTheHint() throws Exception {
        // Category 99 has no stickers on the local server, and neither a count nor a banner is
        // passed. The screen shows the hint view and stays open rather than finishing.
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedStickerAdsActivity.class)
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, 99)
                .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CATEGORY_LOCK_TYPE, 0);
        DetailedStickerAdsActivity screen = Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup().get();
        waitFor("the hint", () -> screen.findViewById(R.id.tvStickerHint).getVisibility() == android.view.View.VISIBLE);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aLockedCategoryIsUnlockedByTheDownloadScreenOnEmptyAppDataAndStaysSoAfterTheSync() throws Exception {
        // A separate database handle reads the lock state before and after the download.
        DbDataSource db = new DbDataSource(RuntimeEnvironment.getApplication());
        db.openDatabase();
        ActivityController<DetailedStickerAdsActivity> controller = open(2, 1);
        DetailedStickerAdsActivity screen = controller.get();
        TextView apply = screen.findViewById(R.id.sticker_apply_btn);
        // A locked category labels its button "Free", and a click starts DownloadStickerActivity
        // for a result instead of the photo pick.
        assertEquals("Free", apply.getText().toString());
        apply.performClick();
        Intent download = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DownloadStickerActivity.class.getName(), download.getComponent().getClassName());

        // The download screen runs from the exact intent the category screen started. Its progress
        // label reads "Done" when finished, and clicking it returns RESULT_OK. The database still
        // reports category 2 as locked, since it has no row for it yet.
        DownloadStickerActivity downloading = Robolectric.buildActivity(DownloadStickerActivity.class, download).setup().get();
        TextView progress = downloading.findViewById(R.id.sticker_download_progress);
        waitFor("the download to reach 100 %", () -> "Done".contentEquals(progress.getText()));
        progress.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(downloading).getResultCode());
        assertFalse(db.isCategoryLockStatusUnlocked(2));

        // Delivering the result and then pausing and resuming relabels the button "Apply",
        // although the category table is still empty.
        shadowOf(screen).receiveResult(download, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals("Apply", apply.getText().toString());
        assertEquals(0, db.getAllCategories().length);
        // Two seconds of main-looper time pass before the next click. That click starts an
        // activity for a result with request code 3111 rather than the download screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        apply.performClick();
        assertEquals(3111, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // The catalogue sync stores the category later.
        db.insertIntoCategory(new MasterCategory(2, "b", "i", 1, 3));
        // When the category is stored later with lock type 1, the database reports it unlocked
        // while its lock type stays 1. So the unlock from the download survives the later insert.
        assertTrue(db.isCategoryLockStatusUnlocked(2));
        assertEquals(1, db.getCategoryLockType(2));
        db.closeDatabase();
    }
}
