/*
 * Stores and reads string values in one private SharedPreferences file shared by the whole app.
 * Every call looks the file up again through the application context, so callers keep no handle
 * between calls.
 */
package com.common.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's one SharedPreferences file. Subclasses (PrivacyPrefs, the stores)
 * add their own keys.
 */
public class PreferenceHelper {
    private static final String PREFS_NAME = "app_prefs";

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // apply writes to disk in the background, and a getString right after already sees the new
        // value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }
}
