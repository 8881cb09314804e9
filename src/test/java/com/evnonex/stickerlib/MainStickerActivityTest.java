/*
 * Drives the sticker picker activity under Robolectric against local HTTP servers. It checks what
 * the activity stores in the app's SQLite database and what result it hands back. setUp starts the
 * shared server and opens the test's own DbDataSource, which the assertions read while the
 * activity and its services write. Tests that point the static SelfiCameraApplication.serverUrl at
 * another server restore it in a finally block, because the field outlives the test. open() is the
 * common entry: it builds a screen and returns once that screen shows stickers or is ending.
 */
package com.evnonex.stickerlib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.syncdb.StoreIconBannerService;
import com.evnonex.stickerlib.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.stickerlib.ui.MainStickerActivity;
import com.google.android.gms.ads.StandIn;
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
import java.util.concurrent.atomic.AtomicInteger;

import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStickerActivityTest {
    private Application app;
    /**
     * The test's own connection to the stickers database, opened before and closed after each test
     * so every test starts and ends with it in the same state.
     */
    private DbDataSource db;

    @Before
    public void setUp() throws Exception {
        // The server must be listening before any screen or client call in the test asks it for
        // the catalogue.
        startServer();
        app = RuntimeEnvironment.getApplication();
        db = new DbDataSource(app);
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
        // Clears the fill flag that the reward test switches on, so later tests do not inherit it.
        StandIn.setFill(false);
    }

    /**
     * Builds a fresh MainStickerActivity through create, start and resume. It then runs the main
     * looper until the grid has an adapter or the screen is finishing, so callers see either the
     * loaded stickers or the screen's own exit. waitFor fails the test after about 15 seconds.
     */
    private MainStickerActivity open() throws Exception {
        ActivityController<MainStickerActivity> controller = Robolectric.buildActivity(MainStickerActivity.class).setup();
        MainStickerActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gridView);
        waitFor("the stickers or the end of the screen", () -> grid.getAdapter() != null || activity.isFinishing());
        return activity;
    }

    /**
     * Counts the rows of the ads table by opening the stickers.db file read-only with plain
     * SQLiteDatabase, bypassing DbDataSource. The finally block closes that extra connection even
     * when the query throws.
     */
    private int adsRows() {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("stickers.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.rawQuery("SELECT COUNT(*) FROM ads", null)) {
            // COUNT(*) always yields exactly one row, so the result of moveToFirst needs no check.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            raw.close();
        }
    }

    /**
     * Pops Robolectric's queue of started-service intents until it finds one for
     * StoreIconBannerService, and returns null once the queue is empty. Intents for other services
     * are consumed on the way, so each call only sees starts made since the previous drain.
     */
    private Intent nextIconBannerSync() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(StoreIconBannerService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void catalogueSyncStoresOnceAndRestoresOnlyWhatTheVersionSays() throws Exception {
        open();
        // The catalogue is stored in the background, so both the version name and the category
        // count are polled rather than read once.
        waitFor("the catalogue to be stored", () -> "v_1_1".equals(db.getVersionNameFromInfo()) && db.getAllCategories().length == 7);
        MasterCategory[] categories = db.getAllCategories();
        // Categories are expected in id order, with id 1 first and id 7 last.
        assertEquals(1, categories[0].getCat_Id());
        assertEquals(7, categories[6].getCat_Id());
        // Category 6 is stored with lock type 1; the reward test below unlocks that same category.
        assertEquals(1, db.getCategoryLockType(6));
        assertEquals(2, adsRows());

        // Storing the catalogue only queues the icon-and-banner service. The test builds that
        // service and calls onHandleIntent itself on this thread.
        Intent sync = nextIconBannerSync();
        assertNotNull(sync);
        StoreIconBannerService banners = Robolectric.buildService(StoreIconBannerService.class, sync).create().get();
        banners.onHandleIntent(sync);
        // A second queued intent closes the first one's database.
        Object first = ReflectionHelpers.getField(banners, "dataSource");
        // dataSource must be read before this second call, because the call replaces the field.
        // Only the saved reference can show whether the earlier connection was closed.
        banners.onHandleIntent(sync);
        assertFalse(ReflectionHelpers.getField(first, "open"));
        // Icon and banner bytes are looked up by their URL, here the URLs of the fifth category in
        // the array.
        byte[] banner = db.getImageByUrl(categories[4].getBanner_Image());
        assertNotNull(banner);
        assertNotNull(db.getImageByUrl(categories[4].getIcon_Image()));

        // Equal version: nothing is stored again.
        open();
        // An empty queue of StoreIconBannerService intents is the evidence that the categories
        // were not stored again.
        assertNull(nextIconBannerSync());
        assertNotNull(db.getImageByUrl(categories[4].getBanner_Image()));

        // A newer ads counter only: the ads are replaced, categories and images stay.
        db.updateInfoTable(7, "stickers", "v_1_0");
        db.updateAdsTable(new com.evnonex.stickerlib.model.Ads_Model[0]);
        open();
        // Two rows again means the ads were rewritten from the server's catalogue.
        assertEquals(2, adsRows());
        assertNull(nextIconBannerSync());
        // After the partial sync the stored version is raised to the server's.
        assertEquals("v_1_1", db.getVersionNameFromInfo());

        // A newer category counter: categories and images are stored anew.
        db.updateInfoTable(7, "stickers", "v_0_1");
        open();
        assertNotNull(nextIconBannerSync());
        waitFor("the categories to be stored again", () -> db.getAllCategories().length == 7);
        // Storing the categories again drops the previously stored images. They return only when
        // the queued banner service runs, and this test does not run it.
        assertNull(db.getImageByUrl(categories[4].getBanner_Image()));
        assertEquals("v_1_1", db.getVersionNameFromInfo());
    }

    @Test
    public void aCatalogueWithoutAdsIsReportedUnstoredAndItsDatabaseClosed() throws Exception {
        // Fetches the served catalogue synchronously, then sets its ads to null by reflection to
        // build a catalogue without ads.
        MasterJson master = ApiClient.getClient().create(ApiInterface.class).getMasterJson().execute().body();
        ReflectionHelpers.setField(master, "ads", null);
        StoreMasterJSONAsynTask task = new StoreMasterJSONAsynTask(app);
        // doInBackground is called directly on the test thread to get its boolean result, which
        // must be false when ads are null.
        assertFalse(task.doInBackground(master));
        // The task's dataSource must be closed even on this early failure.
        assertFalse(ReflectionHelpers.getField(ReflectionHelpers.getField(task, "dataSource"), "open"));
    }

    @Test
    public void tooFewCategoriesOrLeavingBeforeTheAnswerEndCleanly() throws Exception {
        // A loopback server on a free port answers every request after a 500 ms delay, so a screen
        // can be closed while its request is still pending.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] master = ("{\"version\": \"v_1_1\", \"type\": \"stickers\", \"category_count\": 2, \"ads\": [], \"categories\": ["
                + "{\"cat_Id\": 1, \"lock\": 0, \"count\": 3}, {\"cat_Id\": 2, \"lock\": 0, \"count\": 3}]}").getBytes(StandardCharsets.UTF_8);
        // The first answer lists two categories, later ones the whole catalogue.
        byte[] whole = new String(Files.readAllBytes(Paths.get("stubs/server/www/stickers/master.json")), StandardCharsets.UTF_8)
                .replace("${base}", "http://127.0.0.1:8765/").getBytes(StandardCharsets.UTF_8);
        // Counts requests so that only the first one receives the two-category document.
        AtomicInteger answers = new AtomicInteger();
        slow.createContext("/", exchange -> {
            try {
                // An interrupted sleep simply answers early.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            byte[] answer = answers.getAndIncrement() == 0 ? master : whole;
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slow.start();
        String server = SelfiCameraApplication.serverUrl;
        // serverUrl is static, so every catalogue request goes to this server until the finally
        // block restores the old value.
        SelfiCameraApplication.serverUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        try {
            MainStickerActivity shortList = open();
            // With only two categories listed, the screen ends itself and reports RESULT_CANCELED.
            assertTrue(shortList.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(shortList).getResultCode());

            // A screen closed before the answer stores nothing from it.
            Robolectric.buildActivity(MainStickerActivity.class).setup().pause().stop().destroy();
            // Waits past the 500 ms delay, then runs the main looper several times so any callback
            // the late answer posts gets its chance to run before the checks.
            Thread.sleep(1000);
            for (int i = 0; i < 10; i++) {
                settle();
                Thread.sleep(50);
            }
            assertNull(nextIconBannerSync());
            // Nothing was stored, so no version row exists and getVersionNameFromInfo returns
            // null.
            assertNull(db.getVersionNameFromInfo());
        } finally {
            SelfiCameraApplication.serverUrl = server;
            slow.stop(0);
        }
    }

    @Test
    public void tappingAFreeStickerReturnsItsPicture() throws Exception {
        MainStickerActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridView);
        // The screen first shows a category with three stickers; the colour check below ties that
        // category to category 5.
        assertEquals(3, grid.getAdapter().getCount());
        // With a null view, performItemClick calls the grid's item listener for position 0
        // directly.
        grid.performItemClick(null, 0, 0);
        waitFor("the sticker to be returned", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The sticker comes back as encoded bytes in the stickerImage extra and is decoded here to
        // check its size and colour.
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("stickerImage");
        Bitmap sticker = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(48, sticker.getWidth());
        // Category 5's stickers are orange (#FB8C00).
        assertEquals(Color.rgb(0xFB, 0x8C, 0x00), sticker.getPixel(24, 24));
    }

    @Test
    public void aVideoLockedCategoryAsksAndIsUnlockedByTheReward() throws Exception {
        // commit writes synchronously, so the reward_sticker value is in place before the screen
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reward_sticker", "1").commit();
        StandIn.setFill(true);
        MainStickerActivity activity = open();
        waitFor("the categories to be stored", () -> db.getAllCategories().length == 7);
        RecyclerView icons = activity.findViewById(R.id.recyclerViewIcons);
        // A RecyclerView outside a laid-out window has no view holders. It is therefore measured
        // and laid out by hand, 1000 by 200, before position 1 is looked up.
        icons.measure(0, 0);
        icons.layout(0, 0, 1000, 200);
        // Position 1 of the icon strip must be category 6, which the wait below confirms through
        // the stickers' URLs.
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();
        GridView grid = activity.findViewById(R.id.gridView);
        waitFor("category 6's stickers", () -> grid.getAdapter() != null
                && ((com.evnonex.stickerlib.model.StickerItem) grid.getAdapter().getItem(0)).getActualitem_url().contains("sticker_6_"));

        grid.performItemClick(null, 0, 0);
        // Tapping a sticker of the locked category opens a dialog instead of returning a picture.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(db.isCategoryLockStatusUnlocked(6));
        // btnYes accepts the offer. The category is unlocked only once the reward arrives, so the
        // lock state is polled.
        ask.findViewById(R.id.btnYes).performClick();
        waitFor("the reward to unlock category 6", () -> db.isCategoryLockStatusUnlocked(6));
        // Unlocking does not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithNothingStoredEndsCancelled() throws Exception {
        String server = SelfiCameraApplication.serverUrl;
        // Points the client at a loopback port with no listener, so the catalogue request fails.
        // With nothing stored in the database, the screen ends cancelled.
        SelfiCameraApplication.serverUrl = "http://127.0.0.1:1/";
        try {
            MainStickerActivity activity = open();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        } finally {
            SelfiCameraApplication.serverUrl = server;
        }
    }
}
