/*
 * Android application subclass that starts crash reporting through Fabric, sets the shared
 * Logger's default tag and minimum level, and keeps the running instance in a static field so code
 * without a Context can reach it.
 */
package com.ixlerel.appside;

import com.crashlytics.android.Crashlytics;
import com.ixlerel.appside.util.Logger;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {
    private static Application instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());

        // Reads the saved debug mode; the value is not used
        AppSettings.getInstance().preferences.getBoolean("debugmode", false);

        Logger.setDefaultTag("AppsideLogger");
        Logger.setMinLevel(Logger.LogLevel.Warning);

        Logger.info("Application", "com.example.webapp.client");
        Logger.info("Application", "H ~a7b13291b0b3c7d4fd9c0e5becd4c967");
    }

    /**
     * Returns null until onCreate has run; the notification check and the settings opener in
     * ApsWebViewClient depend on it being set.
     */
    public static Application getInstance() {
        return instance;
    }
}
