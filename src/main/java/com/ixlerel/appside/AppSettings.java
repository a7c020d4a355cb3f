package com.ixlerel.appside;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each getInstance call builds a new wrapper; every wrapper reads the one default preferences file
 * of Application.getInstance().
 */
public final class AppSettings {
    public final SharedPreferences preferences;

    private AppSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    // The preferences object is cached by PreferenceManager, so each call reads the same settings
    public static AppSettings getInstance() {
        return new AppSettings(PreferenceManager.getDefaultSharedPreferences(Application.getInstance()));
    }
}
