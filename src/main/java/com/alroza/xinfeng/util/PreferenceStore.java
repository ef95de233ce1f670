/*
 * Wraps the app's default SharedPreferences in a lazily created singleton with typed getters and
 * setters. The preferences object is fetched once from AirMxApplication.getInstance() when the
 * singleton is first built, so the application instance must exist before the first getInstance
 * call.
 */
package com.alroza.xinfeng.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alroza.xinfeng.AirMxApplication;

/**
 * 默认SharedPreferences封装类
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AirMxApplication.getInstance());

    private PreferenceStore() {
    }

    public static final PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void remove(String key) {
        // Removing a key that is absent has no effect; later gets for it return their default
        // value.
        preferences.edit().remove(key).apply();
    }
}
