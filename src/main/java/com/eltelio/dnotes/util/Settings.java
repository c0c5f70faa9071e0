/*
 * Keeps one shared wrapper per application context over a private preferences file. Reads return
 * the stored value or the given default. Writes use apply, so the call returns before the disk
 * write ends.
 */
package com.eltelio.dnotes.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: a small wrapper over its default SharedPreferences.
 */
public class Settings {

    private static Settings instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Settings(Context context) {
        this.context = context;
        // The file is named after the package plus "_preferences", the same file the platform's
        // default preferences use, so values set through those are seen here.
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The settings of the application the context belongs to. */
    public static synchronized Settings getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The wrapper is rebuilt only when the application context differs by identity from the
        // cached one.
        if (instance == null || instance.context != app) {
            instance = new Settings(app);
        }
        return instance;
    }

    /** The settings last opened through {@link #getInstance(Context)}, for callers without a context. */
    public static synchronized Settings getInstance() {
        // Null until the context version has been called once.
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
