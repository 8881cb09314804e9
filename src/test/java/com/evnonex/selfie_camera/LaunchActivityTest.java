/*
 * Robolectric tests of the home screen: its sticker carousel and page dots, the tool and promotion
 * lists, the native ad slot, the cross-promotion cache and the cleanup done on back. Every test
 * runs against the local server, and setUp stores the "inter_launch_screen_back" switch before any
 * screen is built. home() builds a fresh screen and settles pending work, so each call reads the
 * preferences as they stand at that moment. Tests change a preference, build home again and check
 * the new screen.
 */
package com.evnonex.selfie_camera;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnoza.templates.Activities.TemplateMainActivity;
import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.instapicframe.MainActivity;
import com.evnonex.selfie_camera.Activities.DetailedStickerAdsActivity;
import com.evnonex.selfie_camera.Activities.LaunchActivity;
import com.evnonex.selfie_camera.Activities.SelfiCamera;
import com.evnonex.selfie_camera.Activities.SelfieMainActivity;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evnonex.testing.AppTestSupport.settle;
import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.swipe;
import static com.evnonex.testing.AppTestSupport.tap;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_launch_screen_back", "0").commit();
    }

    private LaunchActivity home() {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        return home;
    }

    /**
     * A dot counts as selected when its drawable was created from selecteditem_dot, so the check
     * depends on the screen setting the dot image from that resource.
     */
    private static boolean selected(ImageView dot) {
        return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.selecteditem_dot;
    }

    /**
     * Lays the list out 1000 pixels wide and at most 2000 high, because a view holder exists only
     * for rows that have been laid out. The position must fall within that area, or no holder is
     * found. It then sends a down and an up 50 ms apart at the item's centre, so the list's own
     * touch handling decides what the tap opens.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeOpensOnTheMiddleCarouselPageWithItsListsAndAdSlot() {
        LaunchActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewpager);
        LinearLayout dots = home.findViewById(R.id.viewPagerCountDots);
        // The carousel has four pages and opens on index 2. Moving the pager to index 3 selects
        // that dot and clears the old one.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, dots.getChildCount());
        assertTrue(selected((ImageView) dots.getChildAt(2)));
        pager.setCurrentItem(3);
        assertTrue(selected((ImageView) dots.getChildAt(3)));
        assertFalse(selected((ImageView) dots.getChildAt(2)));

        // Three tools and four promotions are listed. With the default "native_launch" switch the
        // ad container has no background; storing "0" gives a newly built home screen one.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler_view_apps)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.recycler_view_stickers)).getAdapter().getItemCount());
        assertNull(home.findViewById(R.id.nativeAdContainer).getBackground());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("native_launch", "0").commit();
        assertNotNull(home().findViewById(R.id.nativeAdContainer).getBackground());
    }

    @Test
    public void theToolsOpenTheirScreens() {
        LaunchActivity home = home();
        RecyclerView tools = home.findViewById(R.id.recycler_view_apps);
        // Tool rows open, in order, SelfieMainActivity, the instapicframe MainActivity and
        // TemplateMainActivity. The queue is cleared before each tap, so each assertion sees only
        // that tap's activity.
        Class<?>[] screens = {SelfieMainActivity.class, MainActivity.class, TemplateMainActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(app).clearNextStartedActivities();
            tapItem(tools, i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTapInTheCarouselsMiddleOpensTheCategoryShownThere() {
        LaunchActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewpager);
        shadowOf(app).clearNextStartedActivities();
        // A tap on page index 2 opens category 3 with its banner under the configured server URL,
        // a sticker count of 3 and lock type 0. After the swipe, index 3 opens category 4, so page
        // index i maps to category i + 1 here.
        tap(pager);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedStickerAdsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, 0));
        assertEquals(SelfiCameraApplication.serverUrl + "stickers/img/banner_3.png", opened.getStringExtra(AppUtilsSelfieCamera.KEY_STICKER_BANNER_URI));
        assertEquals(3, opened.getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_COUNT, 0));
        assertEquals(0, opened.getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_CATEGORY_LOCK_TYPE, -1));

        // A swipe to the left, then a tap, opens the next category.
        swipe(pager);
        assertEquals(3, pager.getCurrentItem());
        // settle lets the swipe's scroll finish before the tap, so the tap lands on the new page.
        settle();
        tap(pager);
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, 0));
    }

    @Test
    public void promotionsOpenTheirLinksOnlyWhenConnected() {
        LaunchActivity home = home();
        RecyclerView promotions = home.findViewById(R.id.recycler_view_stickers);
        shadowOf(app).clearNextStartedActivities();
        // Position 3, tapped while connected, opens the yogaloss link. With every network then
        // marked disconnected, a tap on position 0 starts nothing and shows the connection toast
        // instead.
        tapItem(promotions, 3);
        assertEquals(AppUtilsSelfieCamera.yogaloss, shadowOf(app).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        tapItem(promotions, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crossPromotionIsCachedAndTheStoredVersionIsSeen() throws Exception {
        SharedPreferences user = app.getSharedPreferences("user", 0);
        String server = SelfiCameraApplication.serverUrl;
        // Points the static server URL at an address where the fetch is expected to fail. The
        // finally block restores it, since the later steps and other tests read the same field.
        SelfiCameraApplication.serverUrl = "http://127.0.0.1:1/";
        try {
            home();
            // A fixed sleep followed by settle gives the call time to finish before the cache is
            // checked. A failed call must write no JSON to the "user" preferences.
            Thread.sleep(300);
            settle();
            assertFalse("a failed call leaves the cache", user.contains("json_stringphotoapp"));
        } finally {
            SelfiCameraApplication.serverUrl = server;
        }

        // With "fbhealthwVersion" stored as 5, a fetch from the working server saves the promoted
        // apps' JSON and copies 5 into "server_version_healthw".
        user.edit().putInt("fbhealthwVersion", 5).commit();
        home();
        waitFor("the promoted apps", () -> user.contains("json_stringphotoapp"));
        assertTrue(user.getString("json_stringphotoapp", "").contains("Yoga Loss"));
        assertEquals(5, user.getInt("server_version_healthw", 0));

        // Only the JSON is removed, so the stored server version already matches. The next home
        // screen makes no fetch, and the key stays absent.
        user.edit().remove("json_stringphotoapp").commit();
        home();
        Thread.sleep(300);
        settle();
        assertFalse("the stored version is current: no fetch", user.contains("json_stringphotoapp"));
    }

    @Test
    public void backRemovesTheTemporaryPictures() throws Exception {
        // Prepares both kinds of temporary picture: a media store row listed in
        // SelfiCamera.tempList, and an app folder on external storage holding a file. Back must
        // finish the screen, delete the row from the test media store and remove the folder
        // itself, not merely empty it.
        Uri temporary = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        SelfiCamera.tempList.add(temporary);
        File pictures = new File(Environment.getExternalStorageDirectory() + "/Selfie Camera/Selfie Camera Pictures/");
        pictures.mkdirs();
        assertTrue(new File(pictures, "old.jpg").createNewFile());
        LaunchActivity home = home();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(TestCreateSDKApplication.mediaStore.all().contains(temporary));
        assertFalse(pictures.exists());
    }
}
