package com.evnonex.photoeditorformen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.activities.RotateActivity;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;
import com.evnonex.stickerlib.ui.TextActivity;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.evnonex.testing.AppTestSupport.picture;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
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
        shadowOf(Looper.getMainLooper()).idle();
        // The editor opens on the sticker panel; closing it enables the tools.
        if (!editor.isFinishing()) {
            tap(editor, R.id.floating_sticker_frag_done);
        }
        return editor;
    }

    private static Drawable shown(EditorActivity editor) {
        return ((ImageView) editor.findViewById(R.id.edit_imageview)).getDrawable();
    }

    private void tap(EditorActivity editor, int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePickedPictureAndRefusesAMissingOne() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        Drawable drawable = shown(editor);
        assertNotNull(drawable);
        assertEquals(300f / 200f, (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.02f);
        assertFalse(editor.isFinishing());

        EditorActivity missing = open(new File("/nowhere/none.png").getPath());
        assertTrue(missing.isFinishing());
        assertEquals("Unsupported file...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropHandsBackASmallerPictureAndCancelKeepsTheOldOne() throws Exception {
        EditorActivity editor = open(picture("photo.png", 300, 200).getPath());
        int before = shown(editor).getIntrinsicWidth();
        tap(editor, R.id.text_crop);
        tap(editor, R.id.img_crop_clear);
        assertEquals(before, shown(editor).getIntrinsicWidth());

        tap(editor, R.id.text_crop);
        tap(editor, R.id.img_crop_done);
        int after = shown(editor).getIntrinsicWidth();
        assertTrue("cropped " + before + " to " + after, after < before && after > 0);
    }
}
