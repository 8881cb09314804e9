/*
 * Reads and writes strings in the private "templates" preferences file; putString uses apply, so
 * the value is visible at once and reaches disk in the background.
 */
package com.alnoza.templates.Utils_Classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The templates module's stored settings.
 */
public class Preference {
    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = context.getSharedPreferences("templates", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
