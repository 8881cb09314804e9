package com.alnoza.templates;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Activities.MaskingTemplate;
import com.alnoza.templates.Activities.TemplateMainActivity;
import com.alnoza.templates.Utils_Classes.Preference;
import com.bramerel.sharekit.Photoshare;
import com.google.android.gms.ads.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static com.evnonex.testing.AppTestSupport.read;
import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.stored;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        // Pins the back switch to "0" so a back press finishes the picker at once;
        // backFollowsTheTemplateBackSwitch sets it to "1" partway through.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("template_main_back", "0").commit();
    }

    private TemplateMainActivity picker() {
        // setup() takes the screen through create, start and resume; idling the paused main looper
        // for 100 ms then runs the tasks posted in that window.
        TemplateMainActivity screen = Robolectric.buildActivity(TemplateMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen;
    }

    private static void layOut(RecyclerView list) {
        // RecyclerView builds no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this fixed 1000 by 1500 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1500);
    }

    @Test
    public void thePickerReadsTheCatalogueShowsChipsHeadersAndTwoColumns() throws Exception {
        TemplateMainActivity screen = picker();
        SharedPreferences stored = app.getSharedPreferences("templates", 0);
        assertTrue(stored.getString("MasterTemplate1", "").contains("\"catName\": \"Love\""));
        // This stored base URL is the prefix of the template path the picker hands to the editor
        // in the next test.
        assertEquals("http://127.0.0.1:8765/templates/", stored.getString("BASEURL", null));
        // Each category is stored once.
        assertEquals(4, new JSONArray(stored.getString("collageTemplate", "")).length());
        assertEquals(4, new JSONObject(stored.getString("masterTemplate", "")).getJSONArray("categories").length());

        RecyclerView chips = screen.findViewById(R.id.rvCategories);
        RecyclerView rows = screen.findViewById(R.id.rvData);
        assertEquals(4, chips.getAdapter().getItemCount());
        // Love (header + 2), Birthday (header + 2), Travel (header + 1); the empty category has no header.
        assertEquals(8, rows.getAdapter().getItemCount());
        // Position 3 is Birthday's header, since Love fills 0 to 2, and a header reports view type
        // 1.
        assertEquals(1, rows.getAdapter().getItemViewType(3));
        GridLayoutManager grid = (GridLayoutManager) rows.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // The header at position 0 spans both columns; the template at position 1 takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        // The chips need a layout before the click so a holder exists, and another after it so the
        // rebound selection state can be read.
        layOut(chips);
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        layOut(chips);
        assertTrue(chips.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(chips.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void tappingATemplateOpensTheEditorOnceASecond() {
        TemplateMainActivity screen = picker();
        RecyclerView rows = screen.findViewById(R.id.rvData);
        layOut(rows);
        // Position 1 is the first Love template, as position 0 is its header.
        View first = rows.findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        // The immediate second tap is expected to be ignored, so exactly one editor start is
        // recorded and the following lookup returns null.
        first.performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MaskingTemplate.class.getName(), editor.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/templates/template_1.png", editor.getStringExtra("TEMPLATE_FILE_PATH"));
        assertEquals("preview_1.png", editor.getStringExtra("checkPreview"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the bitmap behind maskImage; the cast throws if the drawable is not yet a
     * BitmapDrawable, which is why the test waits for that first.
     */
    private static Bitmap shown(MaskingTemplate editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.maskImage)).getDrawable()).getBitmap();
    }

    @Test
    public void theEditorComposesThePhotoUnderTheTemplateAndShares() throws Exception {
        // The preview comes from a server that answers a second late, after the template.
        byte[] previewPng = Files.readAllBytes(Paths.get("stubs/server/www/templates/preview_1.png"));
        // Port 0 lets the system pick a free loopback port, read back below for BASEURL; each
        // request sleeps a second before sending the preview PNG.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, previewPng.length);
            exchange.getResponseBody().write(previewPng);
            exchange.close();
        });
        slow.start();
        // Only the preview lookup, which gets a bare file name, goes through BASEURL to the slow
        // server; the template still comes from port 8765 through its full URL in the intent.
        new Preference(app).putString("BASEURL", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        Intent intent = new Intent(app, MaskingTemplate.class).putExtra("checkPreview", "preview_1.png")
                .putExtra("TEMPLATE_FILE_PATH", "http://127.0.0.1:8765/templates/template_1.png");
        MaskingTemplate editor = Robolectric.buildActivity(MaskingTemplate.class, intent).setup().get();
        waitFor("the template", () -> ((ImageView) editor.findViewById(R.id.maskImage)).getDrawable() instanceof BitmapDrawable);
        // Sleeping 1.5 s outlasts the one-second delay, and ten settle passes 50 ms apart give the
        // late preview about half a second to be delivered before the shown bitmap is checked.
        Thread.sleep(1500);
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        slow.stop(0);
        assertEquals(200, shown(editor).getWidth());
        editor.findViewById(R.id.maskPick).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The pick is answered with RESULT_OK and the Uri of a photo made by the support's stored
        // helper.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(stored("photo.jpg", 300)));
        Bitmap composed = shown(editor);
        // The template's pink border at the corner, the photo (red left) in its round window.
        int corner = composed.getPixel(2, 2);
        assertEquals(0xE9, Color.red(corner), 10);
        // Sampled 30 px left of centre, inside the round window and on the photo's red side.
        int window = composed.getPixel(composed.getWidth() / 2 - 30, composed.getHeight() / 2);
        assertTrue(Integer.toHexString(window), Color.red(window) > 200 && Color.blue(window) < 60 && Color.green(window) < 60);

        shadowOf(app).clearNextStartedActivities();
        editor.findViewById(R.id.maskSave).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        // The shared file keeps the composed width, so the save writes the full-size composition.
        assertEquals(composed.getWidth(), read(share.getData()).getWidth());
    }

    @Test
    public void aTemplateThatCannotBeFetchedIsReported() throws Exception {
        // missing.png is expected not to be served, so loading fails and a toast reports it.
        Intent intent = new Intent(app, MaskingTemplate.class)
                .putExtra("TEMPLATE_FILE_PATH", "http://127.0.0.1:8765/templates/missing.png");
        MaskingTemplate editor = Robolectric.buildActivity(MaskingTemplate.class, intent).setup().get();
        waitFor("the failure", () -> "Could not load the template".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With no template loaded, the pick button starts no gallery request.
        editor.findViewById(R.id.maskPick).performClick();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void backFollowsTheTemplateBackSwitch() {
        TemplateMainActivity plain = picker();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("template_main_back", "1").commit();
        TemplateMainActivity withAd = picker();
        // With "1" and no ad filled, finishing waits on a delay that 1100 ms of looper time
        // covers.
        withAd.onBackPressed();
        assertFalse(withAd.isFinishing());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(withAd.isFinishing());

        // With an ad loaded, the loading dialog is closed as the ad shows and the picker finishes.
        StandIn.setFill(true);
        try {
            TemplateMainActivity filled = picker();
            filled.onBackPressed();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Idling 999 ms and then running one queued task is enough to reach the step that
            // shows the ad.
            ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(filled.isFinishing());
            assertFalse(loading.isShowing());
        } finally {
            // Reset in finally so a failed assertion cannot leave ads filling for later tests.
            StandIn.setFill(false);
        }
    }
}
