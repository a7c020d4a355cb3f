package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker: a hit is kept as pending unless the app opted out; b() drops
 * the pending hits and c() dispatches them to sent.
 */
public final class g {
    private final c analytics;
    public final List<Map<String, String>> pending = new ArrayList<>();
    public final List<Map<String, String>> sent = new ArrayList<>();

    g(c analytics) {
        this.analytics = analytics;
    }

    public synchronized void a(Map<String, String> hit) {
        if (!analytics.e) {
            pending.add(hit);
        }
    }

    public synchronized void b() {
        pending.clear();
    }

    public synchronized void c() {
        sent.addAll(pending);
        pending.clear();
    }
}
