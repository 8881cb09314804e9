/*
 * Fills the launcher's horizontal cross-promotion row from the list that AppsListHealthApp.cached
 * returns for this context. The row gets a layout manager, an adapter and VISIBLE only when that
 * list has entries; otherwise it keeps the visibility its layout gave it. The context must be the
 * Activity whose layout holds the row, because it is cast to Activity to find the view.
 */
package com.evnonex.selfie_camera.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.sharekit.AppsListHealthApp;
import com.bramerel.sharekit.FirstScreenCrossPromoAdapter;
import com.evnonex.selfie_camera.R;

import java.util.List;

/**
 * The launcher's cross-promotion row: the promoted apps cached by the home screen.
 */
public class CrossPromotion {
    private final Context context;

    public CrossPromotion(Context context) {
        this.context = context;
    }

    public void crossPromotion() {
        RecyclerView row = ((Activity) context).findViewById(R.id.recycler_view_crosspromtion);
        List<AppsListHealthApp> apps = AppsListHealthApp.cached(context);
        // An empty list returns before any adapter is set, so the row is never shown with nothing
        // in it.
        if (apps.isEmpty()) {
            return;
        }
        row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(new FirstScreenCrossPromoAdapter(context, apps));
        row.setVisibility(View.VISIBLE);
    }
}
