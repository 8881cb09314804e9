/*
 * Checks that a remote config fetch with no reachable server leaves the default values in the
 * default shared preferences, one string per switch.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteTest {

    @Test
    public void withNoServerTheXmlDefaultsAreStoredForEverySwitch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        new FirebaseRemote(activity).fetchRemoteConfig();
        // The fetch completes asynchronously, so the test idles the main looper every 50 ms for up
        // to a minute until template_main_back, one of the stored keys, appears.
        long end = System.currentTimeMillis() + 60000;
        while (!prefs.contains("template_main_back") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the fetch never completed", prefs.contains("template_main_back"));
        // The non-ad switches carry their own defaults, checked one by one.
        assertEquals("20000", prefs.getString("loadingad", null));
        assertEquals("0", prefs.getString("reward_sticker", null));
        assertEquals("0", prefs.getString("crosspromo_home", null));
        assertEquals("1", prefs.getString("rate_app_mode", null));
        // Every ad switch listed here is expected to default to "1".
        String[] adSwitches = {"inter_splash", "native_start_back", "native_language", "native_home", "open_ad",
                "inter_detailed_sticker", "inter_selfi_click", "inter_launch_screen_back", "inter_preview_done",
                "inter_editor_back", "inter_editor_share", "inter_frame_pick", "inter_frames_back", "inter_share_done",
                "inter_sticker_fragment", "inter_sticker_Activity", "template_main_back", "native_share",
                "native_mask_download", "native_launch", "native_download_sticker", "rewarded_save_share"};
        for (String key : adSwitches) {
            assertEquals(key, "1", prefs.getString(key, null));
        }
        // For these two only presence is checked, not the value.
        assertTrue(prefs.contains("languageselection"));
        assertTrue(prefs.contains("crosspromo_share"));
    }
}
