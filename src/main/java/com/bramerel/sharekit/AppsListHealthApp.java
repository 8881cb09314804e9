package com.bramerel.sharekit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One promoted app of the cross-promotion list (Gson model: the server's list and the cached JSON).
 */
public class AppsListHealthApp {
    private String appName;
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The promoted apps cached as JSON under "json_stringphotoapp" in the "user" preferences. */
    public static List<AppsListHealthApp> cached(Context context) {
        String json = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("json_stringphotoapp", null);
        List<AppsListHealthApp> apps = json == null ? null
                : new Gson().<List<AppsListHealthApp>>fromJson(json, new TypeToken<List<AppsListHealthApp>>() {
                }.getType());
        return apps == null ? new ArrayList<>() : apps;
    }
}
