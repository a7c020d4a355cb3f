package com.ixlerel.appside.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixlerel.appside.AppSettings;
import com.ixlerel.appside.Application;
import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.j;

import java.util.HashMap;

/**
 * Analytics tracking helper functions.
 */
public final class TrackerHelper {

    /**
     * Enumeration to manage multiple trackers.
     */
    public enum TrackerType {
        /** Application tracker */
        APP_TRACKER
    }

    /**
     * Mapping of assigned trackers.
     */
    private static HashMap<TrackerType, g> trackers = new HashMap<>();

    /**
     * Set to true to globally suppress tracking events.
     */
    private static boolean disabled = false;


    /**
     * Get assigned instance of analytics tracker.
     *
     * @param trackerType Tracker to retrieve, i.e. application-wide one
     * @return application tracker object, or null if unavailable
     */
    private static synchronized g getTracker(final TrackerType trackerType) {
        // Analytics is unavailable below API 9; callers treat null as "not tracking".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return null;
        }

        g t = null;

        try
        {
            // Creates each tracker once and caches it; the method is synchronized so concurrent
            // callers share one instance.
            if(!trackers.containsKey(trackerType)) {
                t = c.a(Application.getInstance()).c();
                trackers.put(trackerType, t);
            }

            t = trackers.get(trackerType);
        }
        catch(final Exception ex) {
            Logger.log(Log.ERROR, "TrackerHelper", "Error getting tracker: %s", ex.getMessage());
            t = null;
        }

        return t;
    }

    /**
     * Enable Google Analytics automatic activity tracking features for specified activity.
     *
     * @return true if successful
     */
    public static boolean startTracking(Activity activity) {
        return startTracker(activity, TrackerType.APP_TRACKER);
    }

    /**
     * Enable Google Analytics automatic activity tracking features for specified tracker and activity.
     *
     * @param trackerType one of TrackerTypes defined for this app
     * @return true if successful
     */
    private static boolean startTracker(Activity activity, TrackerType trackerType) {
        final g t = getTracker(trackerType);

        if(t == null) {
            return false;
        }

        // The "stats" preference is an opt-in flag defaulting to true, so opt-out is its negation.
        final boolean optOutEnabled = !AppSettings.getInstance().preferences.getBoolean("stats", true);

        Context context = activity.getApplicationContext();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final c analytics = c.a(context);
            analytics.e = optOutEnabled;
            // When opted out this extra call is made on the dispatcher before tracking starts.
            if(analytics.e) {
                analytics.f.c().b();
            }
        }

        try
        {
            final c analytics = c.a(Application.getInstance());
            // The activity is only reported when this flag is false.
            if(!analytics.c) {
                analytics.a(activity);
            }
        }
        catch(final Exception ex) {
            Logger.error("TrackerHelper", "Error starting tracker: %s", ex.getMessage());
        }

        // Returns true once a tracker exists, even if starting activity tracking threw.
        return true;
    }

    /**
     * Stop processing hits when using automatic activity tracking features.
     *
     * @return true if successful
     */
    public static boolean stopTracking() {
        return stopTracker(TrackerType.APP_TRACKER);
    }

    /**
     * Stop processing hits when using automatic activity tracking features.
     *
     * @param trackerType one of TrackerTypes defined for this app
     * @return true if successful
     */
    private static boolean stopTracker(TrackerType trackerType) {
        final g t = getTracker(trackerType);

        if(t == null) {
            return false;
        }

        try
        {
            c.a(Application.getInstance()).f.c().c();
            final c analytics = c.a(Application.getInstance());
            if(!analytics.c) {
                analytics.b();
            }
            return true;
        }
        catch(final Exception ex) {
            Logger.log(Log.ERROR, "TrackerHelper", "Error stopping tracker: %s", ex.getMessage());
            return false;
        }
    }

    /**
     * Track named event using default application tracker.
     *
     * @param category Event category
     * @param action Event action
     * @param label Event value, a string
     */
    public static void trackEvent(String category, String action, String label) {
        sendEvent(category, action, label, TrackerType.APP_TRACKER);
    }

    /**
     * Track named event with specified event category and action.
     *
     * @param category Event category, group of hits under a container that represents
     * a particular activity
     * @param action Event action, a word that describes the user's interaction with the
     * application
     * @param label Event label, optional text that further describes what was tracked (color, item, store, etc.)
     * @param trackerType Tracker instance to use
     */
    private synchronized static void sendEvent(String category, String action, String label, TrackerType trackerType) {
        // Logged before the null and disabled checks, so events appear in the log even when not
        // sent.
        Logger.log(Log.INFO, "TrackerHelper", "Evt: %s %s %s", category, action, label);
        final g t = getTracker(trackerType);
        if(t == null) {
            return;
        }

        if(!disabled) {
            d.a_2 builder = new d.a_2();
            // Keys are the Measurement Protocol parameters for event category, action and label.
            builder.a("&ec", category);
            builder.a("&ea", action);
            builder.a("&el", label);

            t.a(builder.a());
        }
    }

    /**
     * Set custom dimension with specified index.
     *
     * @param index custom dimension index
     * @param value arbitrary string to set for this index
     */
    public static void setCustomDimension(int index, String value) {
        sendCustomDimension(index, value, TrackerType.APP_TRACKER);
    }

    /**
     * Set custom dimension with specified index.
     *
     * @param index custom dimension index
     * @param value arbitrary string to set for this index
     * @param trackerType Tracker instance to use
     */
    private synchronized static void sendCustomDimension(int index, String value, TrackerType trackerType) {
        final g t = getTracker(trackerType);
        if(t == null) {
            return;
        }

        d.c<d.d_2> builder = new d.d_2();

        // Builds the indexed custom-dimension key, for example index 3 gives "&cd3".
        builder.a(j.a("&cd", index), value);
        t.a(builder.a());
    }

}
