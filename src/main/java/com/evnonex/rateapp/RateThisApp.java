/*
 * Shows a rate-or-feedback dialog and records in a private preferences file whether the user has
 * acted on it, so callers can stop offering it. The constructor opens that file and reads the
 * opt-out flag, and shouldShowRateDialog and showRateUsDialog read the flag again later.
 * showRateDialog inflates a custom layout whose two buttons launch a mail or store intent and then
 * set the flag. It keeps the shown dialog in a weak reference so that a second call while one is
 * open does nothing. getConfig exposes the instance's Config, so cancel mode and store URL must be
 * set on it before showing.
 */
package com.evnonex.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RateThisApp {

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();

    }

    public static class Config {
        /**
         * Cancel modes: 0 lets the back key and an outside touch cancel the dialog; 1 only the
         * back key (cancelable is 1 != 2, true, and setCanceledOnTouchOutside gets 1 == 0, false);
         * 2 neither.
         */
        public static final int CANCEL_MODE_BACK_KEY_OR_TOUCH_OUTSIDE = 0;
        public static final int CANCEL_MODE_BACK_KEY = 1;
        public static final int CANCEL_MODE_NONE = 2;

        private int mCriteriaInstallDays;
        private int mCriteriaLaunchTimes;
        /**
         * When null or empty, showRateDialog builds a store link from the package name instead.
         */
        private String mUrl = null;
        private int mTitleId = 0;
        private int mMessageId = 0;
        private int mYesButtonId = 0;
        private int mNoButtonId = 0;
        private int mCancelButton = 0;
        /**
         * Defaults to 0, so an unconfigured dialog can be cancelled by the back key or an outside
         * touch.
         */
        private int mCancelMode = 0;

        public Config() {
            // Defaults to 7 install days and 10 launches.
            this(7, 10);
        }

        public Config(int installDays, int launchTimes) {

            mCriteriaInstallDays = installDays;
            mCriteriaLaunchTimes = launchTimes;
        }

        public void setCancelButtonText(@StringRes int cancelButtonTextId) {
            mCancelButton = cancelButtonTextId;
        }

        /**
         * Expected values are the CANCEL_MODE_* constants; showRateDialog reads it.
         */
        public void setCancelMode(int cancelMode) {
            mCancelMode = cancelMode;
        }

        public void setMessage(@StringRes int messageId) {
            mMessageId = messageId;
        }

        public void setNoButtonText(@StringRes int noButtonTextId) {
            mNoButtonId = noButtonTextId;
        }

        public void setTitle(@StringRes int titleId) {
            mTitleId = titleId;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setYesButtonText(@StringRes int yesButtonId) {
            mYesButtonId = yesButtonId;
        }
    }

    private final static String TAG = "RateThisApp";

    /**
     * Public so callers can read the same preferences file and opt-out key directly.
     */
    public final String PREF_NAME = "RateThisApp";
    private final String KEY_INSTALL_DATE = "rta_install_date";
    private final String KEY_LAUNCH_TIMES = "rta_launch_times";
    public final String KEY_OPT_OUT = "rta_opt_out";
    private final String KEY_ASK_LATER_DATE = "rta_ask_later_date";
    private String MAIL_TO = "feedback@example.com";
    private Date mInstallDate = new Date();
    private int mLaunchTimes = 0;
    private boolean mOptOut = false;
    private Date mAskLaterDate = new Date();
    /**
     * Held per instance, so changes made through getConfig apply only to this instance's next
     * showRateDialog.
     */
    private Config sConfig = new Config();
    private Callback sCallback = null;

    private SharedPreferences preferences;
    private Context context;
    private SharedPreferences.Editor editor;
    private View dialogView;
    public final String EMAIL = "com.google.android.gm";
    /**
     * A non-null reference still holding a dialog means one is on screen; it is cleared on dismiss
     * and on back.
     */
    private WeakReference<AlertDialog> sDialogRef = null;

    /**
     * Reads the opt-out flag once here, from the private preferences file.
     */
    public RateThisApp(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mOptOut = preferences.getBoolean(KEY_OPT_OUT, false);
        this.context = context;
    }

    private void activateBtn(TextView tv) {
        tv.setBackgroundResource(R.drawable.shape_rectangle);
        tv.setTextColor(Color.WHITE);
    }

    private void deActivateBtn(TextView tv) {
        tv.setBackgroundResource(R.drawable.shape_rectangle_filters);
        tv.setTextColor(Color.BLACK);
    }

    /**
     * Opens the same file from the given context and writes asynchronously; it does not update
     * mOptOut, so readers go back to the preferences.
     */
    private void setOptOut(final Context context, boolean optOut) {
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.apply();
    }

    /**
     * Stored under its own key, independent of opt-out; apply updates the in-memory copy at once,
     * so getRateUsCount sees the value before the disk write finishes.
     */
    public void setRateUsCount(int value) {
        editor = preferences.edit();
        editor.putInt("rate_us_counts", value);
        editor.apply();
    }

    /**
     * True until either dialog button has set the opt-out flag; it also replaces the preferences
     * field with the file opened from this context.
     */
    public boolean shouldShowRateDialog(final Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return !preferences.getBoolean(KEY_OPT_OUT, false);

    }

    public void showRateDialog(final Context context, final String packageName, final String appName) {
        // A dialog is already showing, so a second one is not stacked on top.
        if (sDialogRef != null && sDialogRef.get() != null) {

            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog supplies the container via setView.
        dialogView = inflater.inflate(R.layout.rate_app_dailog, null);

        dialogView.findViewById(R.id.suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setPackage pins the intent to one mail app; if that app is absent startActivity
                // throws and the catch sends the same message through a system chooser with no
                // package.
                try {

                    //Trying to intent directly to gmail
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/email");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MAIL_TO});
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName + " - Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
                    intent.setPackage(EMAIL);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/email");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MAIL_TO});
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName + " - Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
                    context.startActivity(Intent.createChooser(intent, "Send Feedback:"));



                }
                // Reached after either launch returns, so choosing feedback also stops future
                // prompts.
                setOptOut(context, true);
            }
        });
        builder.setView(dialogView);
        // Only mode 2 makes the dialog non-cancelable; modes 0 and 1 both allow the back key.
        final boolean cancelable = sConfig.mCancelMode != Config.CANCEL_MODE_NONE;
        builder.setCancelable(cancelable);

        dialogView.findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String playStoreUrl = "market://details?id=" + packageName;


                // TextUtils.isEmpty covers both null and "", so only a real configured URL
                // replaces the default.
                if (!TextUtils.isEmpty(sConfig.mUrl)) {
                    playStoreUrl = sConfig.mUrl;
                }
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(playStoreUrl)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Rating, like feedback, opts the user out of further prompts.
                setOptOut(context, true);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Frees the guard so a later showRateDialog can show again.
                sDialogRef.clear();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key only when cancelable; returning false otherwise leaves it
                // to default handling, which a non-cancelable dialog ignores.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
                    dialog.cancel();
                    sDialogRef.clear();

                    return true;
                }
                return false;
            }
        });
        // show() both creates and displays the dialog, so the calls below act on a live dialog.
        sDialogRef = new WeakReference<>(builder.show());
        // Outside touches cancel only in mode 0.
        sDialogRef.get().setCanceledOnTouchOutside(sConfig.mCancelMode == Config.CANCEL_MODE_BACK_KEY_OR_TOUCH_OUTSIDE);
        sDialogRef.get().getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.rate_us_color));
        sDialogRef.get().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.rate_us_color));

    }

    /**
     * Static accessor that hands back the instance's mutable Config.
     */
    public static Config getConfig(RateThisApp rateThisApp) {
        return rateThisApp.sConfig;
    }

    public int getRateUsCount() {
        return preferences.getInt("rate_us_counts", 0);
    }


    /**
     * Returns the stored opt-out flag, true once either button was tapped, and refreshes mOptOut
     * with it.
     */
    public boolean showRateUsDialog() {
        mOptOut = preferences.getBoolean(KEY_OPT_OUT, false);

        return mOptOut;
    }
}
