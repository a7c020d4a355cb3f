package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-reporting SDK's entry point: the crash-reporting service is not rebuilt
 * here, so starting it does nothing.
 */
public final class Fabric {
    /**
     * Does nothing in this stub, unlike Fabric, which starts the given kits.
     */
    public static void with(Context context, Crashlytics kit) {
    }
}
