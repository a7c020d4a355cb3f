package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics service: one tracker g, whose hits are kept where a run can read
 * them. e is the opt-out, c the flag that turns off activity reports; f gives the pending hits.
 */
public final class c {
    private static c instance;

    public boolean e;
    public boolean c;
    public final c f = this;
    private final g tracker = new g(this);

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public g c() {
        return tracker;
    }

    public void a(Activity activity) {
        tracker.a(new d.d_2().a("&cd", activity.getClass().getName()).a());
    }

    public void b() {
        // An activity's stop sends no hit
    }
}
