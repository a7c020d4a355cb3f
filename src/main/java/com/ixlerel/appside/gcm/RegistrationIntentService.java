/*
 * Runs on the IntentService worker thread to fetch an instance token, check it and a fixed
 * "/topics/" path, and subscribe the token to that topic, passing the path in the "gcm.topic"
 * extra. The outcome is stored as the "sentTokenToServer" preference: true on success, false on
 * any exception. A local "registrationComplete" broadcast follows in both cases.
 * ApsInstanceIDListenerService starts this service from its a() method.
 */
package com.ixlerel.appside.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.appside.util.Logger;
import com.google.android.gms.iid.a_2;

// Obtains an Instance ID token and subscribes it to the app's GCM topic.

public class RegistrationIntentService extends IntentService {
    private static final String[] GLOBAL_TOPICS = new String[] {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try
        {
            a_2 iid = a_2.c(this);
            String token = iid.a("YOUR_GCM_SENDER_ID" /* sender */, "GCM", null);
            Logger.warn("RegIntentService", "GCM Registration Token received / YOUR_GCM_SENDER_ID");

            com.google.android.gms.gcm.b gpubsub = com.google.android.gms.gcm.b.a(this);

            final String topic = "~a7b13291b0b3c7d4fd9c0e5becd4c967";
            final String topicId = "/topics/" + topic;

            // A null or empty token throws here, and the catch below turns that into a false flag
            // rather than a crash.
            if(token == null || token.isEmpty()) {
                throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
            }
            // topicId must match the pattern in b.b; otherwise registration stops and is recorded
            // as failed.
            if(!com.google.android.gms.gcm.b.b.matcher(topicId).matches()) {
                throw new IllegalArgumentException("Invalid topic name: " + topicId);
            }

            // Subscribe to the Google Cloud Messaging (GCM) topic
            Bundle extras = new Bundle();
            extras.putString("gcm.topic", topicId);
            gpubsub.a.a(token, topicId, extras);
            Logger.error("RegIntentService", "Registered on topic: %s", topic);

            // Remember whether the registration succeeded
            prefs.edit().putBoolean("sentTokenToServer", true).apply();
        }
        catch (Exception e)
        {
            Logger.errorWithCause("RegIntentService", "Failed to complete token refresh", e);

            prefs.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration has finished
        Intent registrationComplete = new Intent("registrationComplete");
        // Listeners get this broadcast whatever the outcome and must read "sentTokenToServer" to
        // tell success from failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
