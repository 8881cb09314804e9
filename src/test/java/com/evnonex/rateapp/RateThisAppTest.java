/*
 * Robolectric tests of the rate dialog, opened either through the share screen's rate button or by
 * calling showRateDialog directly. The tests click the dialog's buttons and check the intents the
 * host activity starts and the opt-out the dialog records. Each test builds its own activity and a
 * RateThisApp for it. Settings are changed through RateThisApp.getConfig between two showings or
 * clicks, so the next showing or click uses the new setting.
 */
package com.evnonex.rateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bramerel.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

    /**
     * Starts the share screen with an image URI as its intent data. It then drains the main looper
     * so work posted during setup has run before the caller reads the screen's views.
     */
    private Photoshare openShareScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photoshare.class).setData(Uri.parse("file:///none.png"));
        Photoshare screen = Robolectric.buildActivity(Photoshare.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void shareScreenRateButtonShowsOneDialogWhoseSuggestionMailsAndOptsOut() {
        Photoshare screen = openShareScreen();
        View rate = screen.findViewById(com.bramerel.sharekit.R.id.btnRate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // Two clicks in a row must still leave a single shown dialog, so a second click while the
        // dialog is up opens no other.
        rate.performClick();
        rate.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The suggestion button starts a send intent whose first recipient is the configured mail
        // address. It also opts out: shouldShowRateDialog turns false, and a newly opened share
        // screen hides its rate button.
        dialog.findViewById(R.id.suggestion).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(new RateThisApp(screen).shouldShowRateDialog(screen));
        assertEquals(View.GONE, openShareScreen().findViewById(com.bramerel.sharekit.R.id.btnRate).getVisibility());
    }

    @Test
    public void rateOpensTheStoreOrTheConfiguredUrlAndOptsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateThisApp rateThisApp = new RateThisApp(activity);
        rateThisApp.showRateDialog(activity, "com.evnonex.selfie_camera", "Selfie Camera");
        // With no URL configured, the rate button opens the store details URI for the package name
        // passed to showRateDialog, and showRateUsDialog then reports true.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        assertEquals("market://details?id=com.evnonex.selfie_camera", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rateThisApp.showRateUsDialog());

        // A URL set on the config after the dialog is shown still takes effect: the next click on
        // the latest dialog's rate button opens that URL instead of the store URI.
        RateThisApp.getConfig(rateThisApp).setUrl("https://store.example/selfie");
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        assertEquals("https://store.example/selfie", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCancelModeDecidesWhatClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateThisApp rateThisApp = new RateThisApp(activity);
        // With CANCEL_MODE_NONE, neither a touch outside nor a full back press (key down, then key
        // up) closes the dialog.
        RateThisApp.getConfig(rateThisApp).setCancelMode(RateThisApp.Config.CANCEL_MODE_NONE);
        rateThisApp.showRateDialog(activity, "com.evnonex.selfie_camera", "Selfie Camera");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // The new mode applies to a dialog shown after it is set, so the old one is dismissed
        // first. With CANCEL_MODE_BACK_KEY, a touch outside still does not close the new dialog.
        RateThisApp.getConfig(rateThisApp).setCancelMode(RateThisApp.Config.CANCEL_MODE_BACK_KEY);
        dialog.dismiss();
        rateThisApp.showRateDialog(activity, "com.evnonex.selfie_camera", "Selfie Camera");
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
    }
}
