/*
 * Reads and writes single typed values by key in the private preferences file named cloudcall,
 * which is fetched again through the application context on every call. Each getter returns the
 * given default when the key is absent. Each write goes through apply, which updates the in-memory
 * values at once and commits to disk in the background.
 */
package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsarel.cloudcall.Base.MyApp;

/**
 * The app's stored settings, in one SharedPreferences file.
 */
public class SPUtils {
    private static SharedPreferences sp() {
        return MyApp.getContext().getSharedPreferences("cloudcall", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
