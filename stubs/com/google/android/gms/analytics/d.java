package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: c collects a hit's parameters, a_2 builds events and
 * d_2 screen views.
 */
public final class d {

    public static class c<T extends c<T>> {
        private final Map<String, String> hit = new HashMap<>();

        @SuppressWarnings("unchecked")
        public final T a(String name, String value) {
            hit.put(name, value);
            return (T) this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static class a_2 extends c<a_2> {
        public a_2() {
            a("&t", "event");
        }
    }

    public static class d_2 extends c<d_2> {
        public d_2() {
            a("&t", "screenview");
        }
    }
}
