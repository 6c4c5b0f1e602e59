package com.zenrezo.trackr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences, the file the settings screen uses too.
 * A missing key reads as 0, false or null.
 */
public class PrefsUtils {

    private final SharedPreferences mPrefs;

    public PrefsUtils(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getPrefFLong(String key) {
        return mPrefs.getLong(key, 0);
    }

    public boolean getPrefBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public int getPrefInteger(String key) {
        return mPrefs.getInt(key, 0);
    }

    public String getPrefString(String key) {
        return mPrefs.getString(key, null);
    }

    public void setPrefInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setPrefFLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void setPrefBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
