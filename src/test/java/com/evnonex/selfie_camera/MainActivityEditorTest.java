/*
 * Robolectric tests of MainActivityEditor. They cover the first-start terms dialog, the language
 * list, splash interstitials whose fill is switched by StandIn, the start button and menu, the
 * cross-promotion header, the exit question, a promotion carried in the start intent and the daily
 * reminder alarm. Each test starts the local server. open() runs the main looper for 100 ms after
 * setup so work posted at start has run. Tests store "termsncondonce" and "languageOnce" as false
 * to skip first-start steps they do not cover. noFill turns StandIn's fill off after each test,
 * since the setting is held statically and would carry over.
 */
package com.evnonex.selfie_camera;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.selfie_camera.Activities.LaunchActivity;
import com.evnonex.selfie_camera.Activities.MainActivityEditor;
import com.evnonex.selfie_camera.notification.NotificationAlarmReceiver;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;
import com.google.android.gms.ads.StandIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.evnonex.testing.AppTestSupport.startServer;
import static com.evnonex.testing.AppTestSupport.tap;
import static com.evnonex.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEditorTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void noFill() {
        StandIn.setFill(false);
    }

    private MainActivityEditor open(Intent intent) {
        MainActivityEditor launcher = Robolectric.buildActivity(MainActivityEditor.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return launcher;
    }

    private MainActivityEditor open() {
        return open(new Intent(app, MainActivityEditor.class));
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due, so splash
     * timers can run out with no real waiting.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstStartStoresTheSwitchesAndAsksForTheTermsOnce() throws Exception {
        open();
        // The first start fetches remote switches, and "template_main_back" appearing in the
        // preferences shows they were stored. The terms dialog is then the latest one; accepting
        // it writes "termsncondonce" as false and closes it.
        waitFor("the remote switches", () -> prefs.contains("template_main_back"));
        Dialog terms = ShadowDialog.getLatestDialog();
        View accept = terms.findViewById(R.id.startbutton);
        assertNotNull(accept);
        accept.performClick();
        assertFalse(prefs.getBoolean("termsncondonce", true));
        assertFalse(terms.isShowing());

        // Clearing the dialog record makes the second start's check see only its own dialogs. It
        // may show none at all, or only dialogs without the accept button.
        ShadowDialog.reset();
        open();
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later == null || later.findViewById(R.id.startbutton) == null);
    }

    @Test
    public void offlineTheFirstStartAsksForTheTermsOnce() {
        // With every network disconnected the remote switches cannot load. The test counts showing
        // dialogs that have the accept button and expects exactly one, so the offline path must
        // not show the terms twice.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        open();
        idle(500);
        int terms = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.startbutton) != null) {
                terms++;
            }
        }
        assertEquals(1, terms);
    }

    @Test
    public void withNoFillTheSplashEndsOnTheLanguageListOnceAndALanguageApplies() {
        // Terms are already accepted and there is no ad fill. After 500 ms the language list is
        // visible and "languageOnce" is already false, which is why the second start below skips
        // the list.
        prefs.edit().putBoolean("termsncondonce", false).commit();
        MainActivityEditor launcher = open();
        idle(500);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.langLay).getVisibility());
        assertFalse(prefs.getBoolean("languageOnce", true));

        RecyclerView languages = launcher.findViewById(R.id.recycler_language);
        // A fixed 1000 by 2000 layout gives position 3 a view holder. Clicking that row switches
        // the resources' locale to French at once, before done is pressed.
        languages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        languages.layout(0, 0, 1000, 2000);
        languages.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("fr", launcher.getResources().getConfiguration().locale.getLanguage());
        launcher.findViewById(R.id.donelang).performClick();
        assertEquals(View.GONE, launcher.findViewById(R.id.langLay).getVisibility());

        // The second start, after 500 ms, shows neither the language list nor the ad loading
        // layout.
        MainActivityEditor again = open();
        idle(500);
        assertEquals(View.GONE, again.findViewById(R.id.langLay).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ad_loading_layout).getVisibility());
    }

    @Test
    public void aFilledSplashAdIsShownAndItsDismissalGoesOn() {
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("languageOnce", false).commit();
        // With fill on, the ad is shown within 3 seconds of looper time. adOverlap stays false,
        // the loading layout is hidden and the screen does not finish.
        StandIn.setFill(true);
        MainActivityEditor launcher = open();
        idle(3000);
        assertFalse(SelfiCameraApplication.adOverlap);
        assertEquals(View.GONE, launcher.findViewById(R.id.ad_loading_layout).getVisibility());
        assertFalse(launcher.isFinishing());

        // The primary fills and the backup then fails: the primary is still shown.
        ActivityController<MainActivityEditor> starting = Robolectric.buildActivity(MainActivityEditor.class).create();
        MainActivityEditor mixed = starting.get();
        // Only create runs at first, and queued tasks run one at a time, at most 100, until the
        // "interstitial" field is set. Fill is then switched off for the backup, and the rest of
        // the lifecycle runs. After 3 seconds the loading layout is hidden and the field is null
        // again.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(mixed, "interstitial") == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        StandIn.setFill(false);
        starting.start().resume().visible();
        idle(3000);
        assertEquals(View.GONE, mixed.findViewById(R.id.ad_loading_layout).getVisibility());
        assertNull(ReflectionHelpers.getField(mixed, "interstitial"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startOpensHomeAndTheMenuOpensThePoliciesWithEitherHeader() {
        // Registers a browser for the privacy policy link so its view intent resolves; the menu's
        // first item opens that link. The loop repeats the start button and menu checks for both
        // "crosspromo_home" values, since each gives a different header.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/p/privacy-policy.html")), browser);
        for (String crossPromo : new String[]{"0", "1"}) {
            prefs.edit().putBoolean("termsncondonce", false).putBoolean("languageOnce", false)
                    .putString("crosspromo_home", crossPromo).commit();
            MainActivityEditor launcher = open();
            idle(500);
            tap(launcher.findViewById(R.id.btnStart));
            assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            tap(launcher.findViewById(R.id.menubutton));
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            // The popup's content is searched for its ListView. The first item's click is sent
            // through performItemClick, with a row view taken from the adapter.
            ListView items = findList(menu.getContentView());
            items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
            assertEquals("https://studio.example/p/privacy-policy.html", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void aSplashEndedByItsTimerLeavesTheLanguageListOnTop() {
        // "2" neither loads nor skips the splash ads: the loading layout stays up as it does
        // when both no-fills arrive before the timer's end, which then shows the languages.
        prefs.edit().putBoolean("termsncondonce", false).putString("inter_splash", "2").commit();
        // The loading layout is still up, and calling showLanguage directly does what the timer's
        // end would. The list must be visible and every sibling after it in its parent not
        // visible, so nothing covers it. Done then hides the loading layout as well.
        MainActivityEditor launcher = open();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ad_loading_layout).getVisibility());
        launcher.showLanguage();
        View list = launcher.findViewById(R.id.langLay);
        assertEquals(View.VISIBLE, list.getVisibility());
        ViewGroup root = (ViewGroup) list.getParent();
        for (int i = root.indexOfChild(list) + 1; i < root.getChildCount(); i++) {
            assertNotEquals(View.VISIBLE, root.getChildAt(i).getVisibility());
        }
        launcher.findViewById(R.id.donelang).performClick();
        assertEquals(View.GONE, launcher.findViewById(R.id.ad_loading_layout).getVisibility());
    }

    /**
     * Depth-first search, children in index order, for the first ListView in a view tree; returns
     * null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHeaderShowsCrossPromotionOnlyWhenSwitchedOn() {
        // A cached list with one promoted app is stored before the screen is built. With
        // "crosspromo_home" set to "1" the row is visible with that one item; with "0", both the
        // row and the toolbar are gone.
        app.getSharedPreferences("user", 0).edit().putString("json_stringphotoapp",
                "[{\"appName\":\"Yoga Loss\",\"iconUrl\":\"http://127.0.0.1:8765/crosspromotion/icon_1.png\"}]").commit();
        prefs.edit().putBoolean("termsncondonce", false).putString("crosspromo_home", "1").commit();
        RecyclerView row = open().findViewById(R.id.recycler_view_crosspromtion);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, row.getAdapter().getItemCount());

        prefs.edit().putString("crosspromo_home", "0").commit();
        MainActivityEditor plain = open();
        assertEquals(View.GONE, plain.findViewById(R.id.recycler_view_crosspromtion).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void backAsksAndBothAnswersLeaveTheApp() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        // Turns System.exit into a SecurityException carrying the status, so an exit from an
        // answer handler does not end the test JVM. Every other permission check passes, and the
        // previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (int answer : new int[]{R.id.btnNo, R.id.btnYes}) {
                MainActivityEditor launcher = open();
                idle(500);
                // Done is pressed first to close the language list before back is sent.
                launcher.findViewById(R.id.donelang).performClick();
                launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                Dialog ask = ShadowDialog.getLatestDialog();
                assertNotNull(ask.findViewById(R.id.progressDialogHeadingText));
                shadowOf(app).clearNextStartedActivities();
                // Either answer may exit with status 0 or return normally. In both cases the
                // screen must be finishing, and Yes also opens the PIXEL_APPS link.
                try {
                    ask.findViewById(answer).performClick();
                } catch (SecurityException exit) {
                    assertEquals("exit 0", exit.getMessage());
                }
                assertTrue(launcher.isFinishing());
                if (answer == R.id.btnYes) {
                    assertEquals(AppUtilsSelfieCamera.PIXEL_APPS, shadowOf(app).getNextStartedActivity().getDataString());
                }
            }
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void aPromotionNotificationIsShownAndItsInstallIsReported() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        // The static analytics field is swapped for a mock, and restored in finally, so install
        // reports can be verified without the real service.
        FirebaseAnalytics real = SelfiCameraApplication.mFirebaseAnalytics;
        FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
        SelfiCameraApplication.mFirebaseAnalytics = analytics;
        try {
            // A promoted package name and banner URL in the start intent make the screen show a
            // promotion dialog. Tapping its image opens the package's store URI and saves the
            // package name under "appPackageNameFromFCM".
            Intent fcm = new Intent(app, MainActivityEditor.class)
                    .putExtra(AppUtilsSelfieCamera.APP_PACKAGE_NAME, "com.example.promoted")
                    .putExtra(AppUtilsSelfieCamera.APP_BANNER_URL, "http://127.0.0.1:8765/stickers/img/banner_1.png");
            open(fcm);
            Dialog promotion = ShadowDialog.getLatestDialog();
            shadowOf(app).clearNextStartedActivities();
            promotion.findViewById(R.id.image).performClick();
            assertEquals("market://details?id=com.example.promoted", shadowOf(app).getNextStartedActivity().getDataString());
            assertEquals("com.example.promoted", app.getSharedPreferences(AppUtilsSelfieCamera.FCM_CROSS_PROMO_PREF, 0)
                    .getString("appPackageNameFromFCM", null));

            // An install of another package reports nothing. Only an install of the saved package
            // logs SELECT_CONTENT with that package as ITEM_ID. The short idle lets each broadcast
            // reach its receiver.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
            idle(10);
            verify(analytics, never()).logEvent(anyString(), any());
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted")));
            idle(10);
            ArgumentCaptor<Bundle> reported = ArgumentCaptor.forClass(Bundle.class);
            verify(analytics).logEvent(eq(FirebaseAnalytics.Event.SELECT_CONTENT), reported.capture());
            assertEquals("com.example.promoted", reported.getValue().getString(FirebaseAnalytics.Param.ITEM_ID));
        } finally {
            SelfiCameraApplication.mFirebaseAnalytics = real;
        }
    }

    @Test
    public void theDailyReminderIsSetOnceAndPostsTheNotification() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        MainActivityEditor first = open();
        // The notification permission is asked for along with it.
        Intent asked = shadowOf(first).peekNextStartedActivity();
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        open();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

        // The alarm's saved intent is delivered to the receiver by hand, as the alarm would
        // deliver it. The receiver posts a notification under NOTIFICATION_ID whose tap opens
        // MainActivityEditor.
        new NotificationAlarmReceiver().onReceive(app, shadowOf(daily.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(NotificationAlarmReceiver.NOTIFICATION_ID);
        assertNotNull(reminder);
        assertEquals(MainActivityEditor.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
