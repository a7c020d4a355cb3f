package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics parameter names: an indexed parameter such as "&cd3".
 */
public final class j {
    public static String a(String name, int index) {
        return name + index;
    }
}
