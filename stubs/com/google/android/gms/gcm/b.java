package com.google.android.gms.gcm;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Stand-in for the topic subscription API: a topic is subscribed through the instance ID a.
 */
public final class b {
    public static final Pattern b = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    public final com.google.android.gms.iid.a_2 a;

    private b(Context context) {
        a = com.google.android.gms.iid.a_2.c(context);
    }

    public static b a(Context context) {
        return new b(context);
    }
}
