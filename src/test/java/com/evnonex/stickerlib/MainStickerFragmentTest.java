/*
 * Hosts the sticker panel fragment in a minimal activity. It checks sticker selection, survival
 * across recreation and detach, the lock prompt, and the hint shown when a sticker download fails.
 * Host supplies a container view and records the bitmap the panel hands over through
 * StickerSelectedListner. setUp starts the shared server and opens the test's own DbDataSource,
 * which the tests poll while the panel stores the catalogue in the background. Tests that redirect
 * the static serverUrl restore it in finally.
 */
package com.evnonex.stickerlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.ui.MainStickerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStickerFragmentTest {

    /**
     * Minimal host activity built on InterstitiaAdBackUp. The panel receives this host in its
     * constructor and calls back into it.
     */
    public static class Host extends InterstitiaAdBackUp implements MainStickerFragment.StickerSelectedListner {
        /**
         * The last bitmap the panel handed over; it stays null until a sticker is selected.
         */
        Bitmap selected;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            // The root gets the fixed id android.R.id.content + 1, so every fragment transaction
            // in these tests can target it.
            root.setId(android.R.id.content + 1);
            setContentView(root);
        }

        @Override
        public void onStickerSelected(Bitmap bitmap) {
            selected = bitmap;
        }

        @Override
        public void onDismissBackUpAds() {
        }
    }

    private DbDataSource db;

    @Before
    public void setUp() throws Exception {
        startServer();
        db = new DbDataSource(RuntimeEnvironment.getApplication());
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    /**
     * Adds a new panel with commitNow, so getView is ready right after. A non-null category is
     * passed as the sticker_category argument. A null category leaves the arguments unset, and the
     * panel then picks its own category.
     */
    private GridView showPanel(Host host, Integer category) throws Exception {
        MainStickerFragment panel = new MainStickerFragment(host);
        if (category != null) {
            Bundle args = new Bundle();
            args.putInt("sticker_category", category);
            panel.setArguments(args);
        }
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, panel).commitNow();
        GridView grid = panel.getView().findViewById(R.id.gridView);
        // Waits both for a filled grid and for all seven categories in the database, so every test
        // starts with both in place.
        waitFor("the panel's stickers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        waitFor("the catalogue to be stored", () -> db.getAllCategories().length == 7);
        return grid;
    }

    /**
     * Downloads each sticker listed in the grid through GetImageBytesAsynTask, blocking on get().
     * It stores the bytes under the given category id so that a later tap finds them in the
     * database.
     */
    private void storeStickers(GridView grid, int catId) throws Exception {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String url = ((StickerItem) grid.getAdapter().getItem(i)).getActualitem_url();
            byte[] bytes = new com.evnonex.stickerlib.api.GetImageBytesAsynTask().execute(url).get();
            db.insertImage(new com.evnonex.stickerlib.model.ImageModel(catId, url, 3, bytes));
        }
    }

    @Test
    public void tappingAStoredStickerHandsItsBitmapToTheHost() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GridView grid = showPanel(host, null);
        storeStickers(grid, 5);
        // Taps position 1. The host already holds the bitmap on the next line, so the hand-over
        // runs without a wait.
        grid.performItemClick(null, 1, 1);
        assertNotNull(host.selected);
        assertEquals(Color.rgb(0xFB, 0x8C, 0x00), host.selected.getPixel(24, 8));
    }

    @Test
    public void thePanelSurvivesARecreationAndAClosedPanelIgnoresItsLateCatalogue() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        showPanel(controller.get(), null);
        // recreate destroys the host and builds a new one. The fragment manager restores the
        // panel, which must then fill its grid again.
        controller.recreate();
        MainStickerFragment restored = (MainStickerFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        GridView grid = restored.getView().findViewById(R.id.gridView);
        waitFor("the restored panel's stickers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // A panel whose view is made again keeps its one database connection.
        Object database = ReflectionHelpers.getField(restored, "dataSource");
        // Detaching and attaching destroys and rebuilds the panel's view but keeps the fragment.
        // The same dataSource object afterwards shows the connection belongs to the fragment, not
        // to its view.
        controller.get().getSupportFragmentManager().beginTransaction().detach(restored).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(restored).commitNow();
        assertSame(database, ReflectionHelpers.getField(restored, "dataSource"));

        // Closed before the catalogue arrives: the answer is dropped.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MainStickerFragment panel = new MainStickerFragment(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, panel).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        // Gives the pending request time to finish, then runs the main looper several times so any
        // late callback would run. The host must still not be finishing after that.
        Thread.sleep(500);
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        assertFalse(host.isFinishing());
    }

    @Test
    public void aVideoLockedCategoryIsUnlockedWhenTheUserProceeds() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Opens category 6 directly through the argument.
        GridView grid = showPanel(host, 6);
        grid.performItemClick(null, 0, 0);
        // Here the prompt is an AlertDialog, and its positive button is the one that proceeds.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(db.isCategoryLockStatusUnlocked(6));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unlock happens asynchronously, so the lock state is polled.
        waitFor("category 6 to be unlocked", () -> db.isCategoryLockStatusUnlocked(6));
    }

    @Test
    public void aStickerDocumentAnsweringAServerErrorShowsTheHintAndNoDialogStays() throws Exception {
        // Serves master.json as the shared catalogue rewritten to point at this server, and
        // answers every other path with status 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The port is known as soon as the server is created, before start, so the catalogue can
        // name this server as its base.
        String base = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        byte[] master = new String(Files.readAllBytes(Paths.get("stubs/server/www/stickers/master.json")), StandardCharsets.UTF_8)
                .replace("${base}", base).getBytes(StandardCharsets.UTF_8);
        failing.createContext("/", exchange -> {
            boolean isMaster = exchange.getRequestURI().getPath().endsWith("/master.json");
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(isMaster ? 200 : 500, isMaster ? master.length : -1);
            if (isMaster) {
                exchange.getResponseBody().write(master);
            }
            exchange.close();
        });
        failing.start();
        String server = SelfiCameraApplication.serverUrl;
        SelfiCameraApplication.serverUrl = base;
        try {
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            MainStickerFragment panel = new MainStickerFragment(host);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, panel).commitNow();
            // A progress dialog is showing right after commitNow, before any answer has arrived.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Every shown dialog must be closed, not just the latest one.
            waitFor("the progress dialog to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            // After the failed download the hint is visible and the grid is INVISIBLE rather than
            // GONE.
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.tvStickerHint).getVisibility());
            assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.gridView).getVisibility());
        } finally {
            SelfiCameraApplication.serverUrl = server;
            failing.stop(0);
        }
    }
}
