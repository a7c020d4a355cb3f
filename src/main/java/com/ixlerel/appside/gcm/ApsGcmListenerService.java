/*
 * Turns an incoming Bundle carrying "message" and "uri" strings into one system notification that
 * opens MainActivity. Missing values become empty strings, and a non-empty uri is attached to the
 * launch intent and reported to TrackerHelper. Priority, sound and vibration come from the default
 * SharedPreferences before the notification is posted.
 */
package com.ixlerel.appside.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixlerel.appside.Application;
import com.ixlerel.appside.MainActivity;
import com.ixlerel.appside.aeMauboussin.R;
import com.ixlerel.appside.util.Logger;
import com.ixlerel.appside.util.TrackerHelper;
import com.google.android.gms.gcm.a_2;

public class ApsGcmListenerService extends a_2 {

    @Override
    public final void a(String from, Bundle data) {
        // A null bundle posts nothing and logs nothing.
        if(data == null) {
            return;
        }

        final String rawMessage = data.getString("message");
        final String rawUri = data.getString("uri");

        String message;
        String uri;

        // Normalising to "" keeps the startsWith call and the content text free of null; for
        // example, a bundle without "uri" leaves the intent with no data.
        from = TextUtils.isEmpty(from) ? "" : from;
        message = TextUtils.isEmpty(rawMessage) ? "" : rawMessage;
        uri = TextUtils.isEmpty(rawUri) ? "" : rawUri;

        Logger.info("ApsGcmListenerService", "From: " + from);
        Logger.info("ApsGcmListenerService", "Message: " + message);
        Logger.info("ApsGcmListenerService", "Uri: " + uri);

        final boolean topic = from.startsWith("/topics/");

        //Main Activity
        final Intent intent = new Intent(this, MainActivity.class);
        // Only a non-empty uri becomes the intent data and counts as a "push"/"received" tracking
        // event labelled with that uri.
        if(!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
            TrackerHelper.trackEvent("push", "received", uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_ONE_SHOT, the PendingIntent can be sent at most once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // The preference stores the priority as a string; the default "0" parses to 0, which
        // NotificationCompat treats as default priority on its -2..2 scale.
        final int notifyPriority =  Integer.valueOf(prefs.getString("pref_key_priority", "0"));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder = notificationBuilder
                .setContentTitle(getString(R.string.app_name_ext))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setCategory("msg");
        notificationBuilder.setPriority(notifyPriority);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        int npFlags = 0;
        // Sound and vibration are both on when their keys were never set; a stored sound URI
        // replaces the system default sound instead of adding the DEFAULT_SOUND bit.
        if(prefs.getBoolean("pref_key_noisy", true)) {
            String sound = prefs.getString("pref_key_sound", null);
            if(sound == null) {
                npFlags |= Notification.DEFAULT_SOUND;
            }
            else {
                notificationBuilder.setSound(Uri.parse(sound));
            }
        }

        if(prefs.getBoolean("pref_key_buzzy", true)) {
            npFlags |= Notification.DEFAULT_VIBRATE;
        }

        // Assigning defaults directly replaces whatever defaults the built notification had with
        // only the sound and vibrate bits gathered above.
        notificationBuilder.mNotification.defaults = npFlags;
        if((npFlags & Notification.DEFAULT_LIGHTS) != 0) {
            notificationBuilder.mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Both branches post under ID 0, so each new message replaces the notification still on
        // screen.
        if(topic) {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
        else {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }
}
