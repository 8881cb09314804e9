/*
 * Checks TextActivity's Done button. With no text the screen stays open and shows a toast. With
 * text it finishes with RESULT_OK and returns, as extras, the text, the chosen font's asset path,
 * a positive size and the chosen colour.
 */
package com.evnonex.stickerlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evnonex.stickerlib.ui.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void emptyTextIsRefusedAndATypedTextComesBackWithItsStyle() {
        TextActivity screen = Robolectric.buildActivity(TextActivity.class).setup().get();
        screen.findViewById(R.id.textDone).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.textInput)).setText("Hello");
        RadioGroup fonts = screen.findViewById(R.id.textFonts);
        // Picks the second font and the third colour by child position; the assertions expect
        // these to be roboto_light and red.
        fonts.check(fonts.getChildAt(1).getId());
        RadioGroup colors = screen.findViewById(R.id.textColors);
        colors.check(colors.getChildAt(2).getId());
        screen.findViewById(R.id.textDone).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Hello", result.getStringExtra("text"));
        assertEquals("fonts/roboto_light.ttf", result.getStringExtra("typeface"));
        // Only a positive size is required, not a particular value.
        assertTrue(result.getIntExtra("textsize", 0) > 0);
        assertEquals(Color.RED, result.getIntExtra("textcolor", 0));
    }
}
