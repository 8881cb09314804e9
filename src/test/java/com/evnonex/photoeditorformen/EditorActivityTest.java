/*
 * Robolectric tests for EditorActivity, built from an intent that carries the "blur" mode, the
 * seven tool names in "editOptions", the picture's "imagePath" and, in most tests, a
 * "sticker_category". The open helper builds the editor, runs the posted work on the main looper,
 * and closes the sticker panel that the category opens, which enables the tools. Each test drives
 * one tool through its buttons and then checks the shown drawable's size, pixels or identity. The
 * test picture is 300 x 200, red on the left and blue on the right. Before each test, setUp starts
 * the shared test server and sets the share and back switches to "0".
 */
package com.evnonex.photoeditorformen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;
import com.evnonex.stickerlib.ui.TextActivity;
import com.evnonex.testing.AppTestSupport;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.evnonex.testing.AppTestSupport.picture;
import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * The tool names passed as "editOptions" in every editor intent here.
     */
    private static final String[] OPTIONS = {"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"};

    @Before
    public void setUp() throws Exception {
        startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("inter_editor_share", "0").putString("inter_editor_back", "0").commit();
    }

    private EditorActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("blur", "editor").putExtra("editOptions", OPTIONS).putExtra("imagePath", path)
                .putExtra("sticker_category", 5);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The main looper is idled so work that creation posted has run before the panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The editor opens on the sticker panel; closing it enables the tools.
        if (!editor.isFinishing()) {
            // An editor that refused its picture is already finishing, and has no panel to close.
            tap(editor, R.id.floating_sticker_frag_done);
        }
        return editor;
    }

    private static Drawable shown(EditorActivity editor) {
        return ((ImageView) editor.findViewById(R.id.edit_imageview)).getDrawable();
    }

    /**
     * Clicks the view, then idles the main looper so the handlers' posted work has finished before
     * the test asserts.
     */
    private void tap(EditorActivity editor, int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePickedPictureAndRefusesAMissingOne() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        Drawable drawable = shown(editor);
        assertNotNull(drawable);
        // The picture may be shown scaled, so only its aspect ratio is compared: 300 / 200 = 1.5,
        // within 0.02.
        assertEquals(300f / 200f, (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.02f);
        assertFalse(editor.isFinishing());

        // Without a sticker category there is no panel to close, and the tools work at once.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("blur", "editor")
                .putExtra("editOptions", OPTIONS).putExtra("imagePath", picture("photo.png", 300, 200).getPath());
        EditorActivity noPanel = Robolectric.buildActivity(EditorActivity.class, plain).setup().get();
        tap(noPanel, R.id.text_crop);
        // Opening crop puts exactly one child, the crop tool, into crop_holder.
        assertEquals(1, ((android.view.ViewGroup) noPanel.findViewById(R.id.crop_holder)).getChildCount());

        // A path to a file that does not exist makes the editor finish with the "Unsupported
        // file..." toast.
        EditorActivity missing = open(new File("/nowhere/none.png").getPath());
        assertTrue(missing.isFinishing());
        assertEquals("Unsupported file...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropHandsBackASmallerPictureAndCancelKeepsTheOldOne() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        int before = shown(editor).getIntrinsicWidth();
        tap(editor, R.id.text_crop);
        // Clearing the crop keeps the original picture, so the width is unchanged. Confirming the
        // default crop gives a narrower picture that is still not empty.
        tap(editor, R.id.img_crop_clear);
        assertEquals(before, shown(editor).getIntrinsicWidth());

        tap(editor, R.id.text_crop);
        tap(editor, R.id.img_crop_done);
        int after = shown(editor).getIntrinsicWidth();
        assertTrue("cropped " + before + " to " + after, after < before && after > 0);
    }

    private Bitmap shownBitmap(EditorActivity editor) {
        return ((BitmapDrawable) shown(editor)).getBitmap();
    }

    @Test
    public void rotateTurnsThePicture() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        tap(editor, R.id.text_rotate);
        // Rotate starts UCrop for a result, and the request's input URI points at the copy the
        // editor wrote.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 picture, so the copy
        // the editor hands the rotate screen is replaced by the real one.
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        java.nio.file.Files.copy(picture("photo.png", 300, 200).toPath(), new File(input.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The crop screen is built from the editor's own request, so it rotates the file the
        // editor handed it. The picture loads off the main thread, so the test polls for it.
        UCropActivity rotate = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        ImageView cropImage = rotate.findViewById(R.id.image_view_crop);
        waitFor("the picture", () -> cropImage.getDrawable() != null);
        rotate.findViewById(R.id.wrapper_rotate_by_angle).performClick();
        // The crop menu item saves the rotated picture and finishes with RESULT_OK. That result is
        // then delivered back to the editor.
        shadowOf(rotate).clickMenuItem(R.id.menu_crop);
        waitFor("the saved picture", rotate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());
        // A quarter turn clockwise puts the red left half on top.
        Bitmap turned = shownBitmap(editor);
        // The middle column is sampled 5 px from the top and 5 px from the bottom.
        int top = turned.getPixel(turned.getWidth() / 2, 5), bottom = turned.getPixel(turned.getWidth() / 2, turned.getHeight() - 5);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    @Test
    public void focusBlurHandsBackABlurredPicture() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        Drawable before = shown(editor);
        tap(editor, R.id.text_focus);
        // The focus tool fills this overlay once its blurred picture is ready. After done, the
        // shown drawable is replaced, and the test detects this by reference, not by content.
        android.widget.RelativeLayout overlay = editor.findViewById(R.id.layout_blur);
        waitFor("the blurred overlay", () -> overlay.getChildCount() > 0);
        settle();
        tap(editor, R.id.img_blur_done);
        waitFor("the blurred picture to come back", () -> shown(editor) != before);
        Bitmap result = shownBitmap(editor);
        boolean blended = false;
        // A row through the picture but outside the sharp focus circle in the middle.
        int y = (int) (result.getHeight() * 0.2f);
        for (int x = 0; x < result.getWidth() && !blended; x++) {
            int p = result.getPixel(x, y);
            blended = android.graphics.Color.red(p) > 60 && android.graphics.Color.blue(p) > 60;
        }
        assertTrue("no blurred edge in the result", blended);
    }

    private static void isSkin(int pixel) {
        // The pixel must be within 6 of rgb(230, 180, 150) in each channel, which is the skin fill
        // drawn below.
        String shown = Integer.toHexString(pixel);
        assertEquals(shown, 230, android.graphics.Color.red(pixel), 6);
        assertEquals(shown, 180, android.graphics.Color.green(pixel), 6);
        assertEquals(shown, 150, android.graphics.Color.blue(pixel), 6);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void blemishCoversATappedDotWithSkinAndTheOtherToolsOpenTheResult() throws Exception {
        // A 1200x900 photo of skin with a dark dot in the middle.
        Bitmap skin = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        skin.eraseColor(android.graphics.Color.rgb(230, 180, 150));
        android.graphics.Paint dark = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        dark.setColor(android.graphics.Color.rgb(60, 20, 20));
        // A radius-3 dark dot is drawn at the centre of the 1200 x 900 picture.
        new android.graphics.Canvas(skin).drawCircle(600, 450, 3, dark);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            skin.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity editor = open(photo.getPath());
        Drawable before = shown(editor);
        tap(editor, R.id.text_blemish);
        settle();
        com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap view = editor.findViewById(R.id.blemish_removal_view);
        // The blemish view shows its own bitmap, and its size is what the result must keep.
        Bitmap tool = ((it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) view.getDrawable()).getBitmap();
        // A tap at the picture's edge, where no spot fits, leaves nothing to undo.
        float[] edge = {tool.getWidth() - 2f, tool.getHeight() - 2f};
        // The image matrix maps the bitmap point 2 px inside the corner to view coordinates, so
        // the tap lands on that pixel.
        view.getImageMatrix().mapPoints(edge);
        view.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, edge[0], edge[1], 0));
        // Undo runs after the edge tap, which had nothing to spot, and before the centre tap, so
        // the edit that follows is the only one.
        tap(editor, R.id.undo_blemish);
        float[] dot = {tool.getWidth() / 2f, tool.getHeight() / 2f};
        view.getImageMatrix().mapPoints(dot);
        view.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, dot[0], dot[1], 0));
        tap(editor, R.id.img_blemish_done);
        waitFor("the edited picture to come back", () -> shown(editor) != before);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_share).getVisibility());
        Bitmap result = shownBitmap(editor);
        assertEquals(tool.getWidth(), result.getWidth());
        assertEquals(tool.getHeight(), result.getHeight());
        int cx = result.getWidth() / 2, cy = result.getHeight() / 2;
        // The points are the dot's centre, a point inside the dot, points 8 and 9 px away from it,
        // and both corners. All of them must read as skin.
        for (int[] at : new int[][]{{cx, cy}, {cx - 2, cy + 1}, {cx + 8, cy}, {cx, cy - 9}, {3, 3}, {result.getWidth() - 3, result.getHeight() - 3}}) {
            isSkin(result.getPixel(at[0], at[1]));
        }

        // After the blemish edit, crop, focus and rotate each open again on the edited picture.
        tap(editor, R.id.text_crop);
        assertEquals(1, ((android.view.ViewGroup) editor.findViewById(R.id.crop_holder)).getChildCount());
        tap(editor, R.id.img_crop_clear);
        tap(editor, R.id.text_focus);
        android.widget.RelativeLayout overlay = editor.findViewById(R.id.layout_blur);
        waitFor("the focus tool's picture", () -> overlay.getChildCount() > 0);
        tap(editor, R.id.img_blur_clear);
        tap(editor, R.id.text_rotate);
        Intent rotate = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertNotNull(rotate.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void theFocusTemplateSharesOnceAfterTheAdWaitAndThenCloses() throws Exception {
        // With the share switch at "1", the focus template share waits before it opens anything.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("inter_editor_share", "1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("blur", "focusTemplate")
                .putExtra("editOptions", OPTIONS).putExtra("imagePath", picture("photo.png", 300, 200).getPath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        android.widget.RelativeLayout overlay = editor.findViewById(R.id.layout_blur);
        waitFor("the focus tool's picture", () -> overlay.getChildCount() > 0);
        settle();
        View share = editor.findViewById(R.id.btn_share_blur);
        // Two quick taps on share must still produce only one Photoshare launch, as the empty
        // queue afterwards shows.
        AppTestSupport.tap(share);
        AppTestSupport.tap(share);
        // The editor's private loadingdialog field is set when the wait begins, and it is read by
        // reflection.
        waitFor("the ad wait", () -> ReflectionHelpers.getField(editor, "loadingdialog") != null);
        Dialog loading = ReflectionHelpers.getField(editor, "loadingdialog");
        assertFalse(editor.isFinishing());
        // Advancing 3 s ends the wait. After it, Photoshare has opened, the editor is finishing
        // and the dialog has been dismissed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(editor.isFinishing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void textAndStickersAreAddedToTheStickerView() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        tap(editor, R.id.text_text);
        Intent textRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), textRequest.getComponent().getClassName());
        // The text result extras become a TextSticker, the first sticker in the view.
        shadowOf(editor).receiveResult(textRequest, Activity.RESULT_OK,
                new Intent().putExtra("text", "Hi").putExtra("textsize", 30).putExtra("textcolor", 0xFFFF0000));
        assertTrue(stickers.getStickers().get(0) instanceof TextSticker);

        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        tap(editor, R.id.text_stickers);
        Intent stickerRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A sticker PNG from the picker arrives as bytes and becomes the second sticker, a
        // BitmapStickerIcon.
        shadowOf(editor).receiveResult(stickerRequest, Activity.RESULT_OK, new Intent().putExtra("stickerImage", png.toByteArray()));
        assertTrue(stickers.getStickers().get(1) instanceof BitmapStickerIcon);

        // The sticker panel hands its pick to the editor as its StickerSelectedListner.
        editor.onStickerSelected(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertEquals(3, stickers.getStickers().size());
    }

    @Test
    public void shareSavesTheComposedPictureAndOpensTheShareScreen() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        settle();
        tap(editor, R.id.btn_share);
        // peekNextStartedActivity leaves the launch in the queue, so the following
        // getNextStartedActivity can read the saved URI.
        waitFor("the share screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Photoshare.class.getName().equals(next.getComponent().getClassName());
        });
        Uri saved = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        Bitmap picture;
        try (java.io.InputStream in = editor.getContentResolver().openInputStream(saved)) {
            picture = android.graphics.BitmapFactory.decodeStream(in);
        }
        View container = editor.findViewById(R.id.stickerContainer);
        // The saved picture is rendered from stickerContainer, so the two widths match.
        assertEquals(container.getWidth(), picture.getWidth());
        // The photo (red on its left half) is in the saved picture's middle row.
        int middle = picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2);
        assertTrue(android.graphics.Color.red(middle) > 200 && android.graphics.Color.blue(middle) < 60);
    }

    @Test
    public void exitAsksAndYesRemovesTheTemporaryPictures() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        // The editor records the temporary copy of the opened picture in allTempPaths, and the
        // copy exists in the media store.
        Uri temporary = EditorActivity.allTempPaths.get(0);
        assertTrue(TestCreateSDKApplication.mediaStore.all().contains(temporary));
        editor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // No on the exit dialog keeps both the editor and the copy. Yes finishes the editor and
        // deletes the copy from the media store.
        ask.findViewById(R.id.btnNo).performClick();
        assertFalse(editor.isFinishing());
        assertTrue(TestCreateSDKApplication.mediaStore.all().contains(temporary));

        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(TestCreateSDKApplication.mediaStore.all().contains(temporary));
    }

    @Test
    public void filtersHandBackThePictureAndAdjustRunsWithoutRendering() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        Drawable before = shown(editor);
        tap(editor, R.id.text_filters);
        android.widget.LinearLayout filters = editor.findViewById(R.id.filters_list);
        // Picking the second filter and confirming replaces the drawable but keeps the picture's
        // width.
        filters.getChildAt(1).performClick();
        tap(editor, R.id.img_filters_done);
        assertNotEquals(before, shown(editor));
        assertEquals(before.getIntrinsicWidth(), shown(editor).getIntrinsicWidth());

        // GPUImage draws nothing here: the adjust tool switches filters and closes on cancel.
        tap(editor, R.id.text_adjust);
        // A tool starts at the strength its centred thumb shows: saturation 1, no change.
        tap(editor, R.id.text_saturation);
        // AdjustFragment's private mFilter is read by reflection. For saturation, its mSaturation
        // starts at 1, the strength that leaves the picture unchanged.
        Object adjust = editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.evnonex.photoeditorformen.fragments.AdjustFragment).findFirst().get();
        Object saturation = ReflectionHelpers.getField(adjust, "mFilter");
        assertEquals(1f, (float) ReflectionHelpers.getField(saturation, "mSaturation"), 0.01f);
        tap(editor, R.id.text_contrast);
        ((android.widget.SeekBar) editor.findViewById(R.id.adjust_seekbar)).setProgress(10);
        tap(editor, R.id.img_adjust_clear);
        assertEquals(View.GONE, editor.findViewById(R.id.edit_fragment_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_share).getVisibility());
    }
}
