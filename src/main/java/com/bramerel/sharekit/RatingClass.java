/*
 * Shows the feedback dialog through a supplied FragmentManager and opens a private "RateThisApp"
 * preferences file.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class RatingClass {
    private SharedPreferences sharedPreferences;
    public final String PREF_NAME = "RateThisApp";
    public Context context;
    private FragmentManager supportFragManager;

    public RatingClass(Context context, FragmentManager suppFragManager) {
        this.supportFragManager = suppFragManager;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * The dialog is built with the ctx argument, not the stored context, and made non-cancelable
     * right after show(), so the back key and outside taps do not close it.
     */
    public void showFeedBackDialog(final Context ctx) {
        DialogFragment dialogFragment = new CustomFeedbackDialog(ctx);
        dialogFragment.show(supportFragManager, "customBottomSheet");
        dialogFragment.setCancelable(false);
    }


}
