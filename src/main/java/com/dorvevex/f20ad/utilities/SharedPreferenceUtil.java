/*
 * Reaches SharedPreferences through the App instance. Writes use apply(), so they return before
 * the value reaches disk, and named files open in private mode.
 */
package com.dorvevex.f20ad.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvevex.f20ad.App;

/**
 * Reads and writes values in the app's default preferences or in a named preferences file.
 */
public class SharedPreferenceUtil {

    public static void putBooleanToDefault(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defValue when the file or the key holds no value.
     */
    public static int getInt(String fileName, String key, int defValue) {
        return App.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(String fileName, String key, int value) {
        App.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
