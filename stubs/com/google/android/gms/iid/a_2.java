package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the instance-ID service: tokens are made from an instance id created once and kept
 * in the app's private preferences; a "/topics/..." scope is a subscription, kept there too.
 */
public final class a_2 {
    private final SharedPreferences preferences;

    private a_2(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static a_2 c(Context context) {
        return new a_2(context);
    }

    public String a(String entity, String scope, Bundle extras) {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        if (scope.startsWith("/topics/")) {
            preferences.edit().putString(scope, entity).apply();
        }
        return id + ":" + entity + ":" + scope;
    }
}
