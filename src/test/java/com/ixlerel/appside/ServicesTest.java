/*
 * Exercises three paths. A GCM message sent into ApsGcmListenerService is judged by the
 * notification it posts. RegistrationIntentService is run from the very intent MainActivity
 * starts. Analytics hits are read from the tracker's pending and sent lists. Each test writes
 * default preferences, and these steer notification priority, sound, vibration and the stats
 * opt-out.
 */
package com.ixlerel.appside;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.g;
import com.ixlerel.appside.aeMauboussin.R;
import com.ixlerel.appside.gcm.ApsGcmListenerService;
import com.ixlerel.appside.gcm.ApsInstanceIDListenerService;
import com.ixlerel.appside.gcm.RegistrationIntentService;
import com.ixlerel.appside.util.TrackerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, push registration and analytics, driven as their hosts drive them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private android.app.Application app;
    private SharedPreferences prefs;
    private g tracker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The analytics stand-in lives as long as the test run: start each test with no hits
        tracker = c.a(app).c();
        c.a(app).e = false;
        tracker.b();
    }

    /**
     * Starts the listener service once with the message, which also gets the from extra, and
     * returns the notification posted with id 0. The caller's intent is changed by putExtra.
     */
    private Notification push(Intent message) {
        Robolectric.buildService(ApsGcmListenerService.class, message.putExtra("from", "/topics/news")).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Returns the most recently queued hit as a map of measurement protocol parameters, such as &t
     * for hit type and &el for event label.
     */
    private Map<String, String> lastHit() {
        return tracker.pending.get(tracker.pending.size() - 1);
    }

    @Test
    public void aPushPostsANotificationThatOpensItsUri() {
        // A priority stored as the string "1" comes back as priority 1. With an explicit sound and
        // buzzy set to false, defaults stay 0, so neither default sound nor default vibration is
        // added.
        prefs.edit().putString("pref_key_priority", "1").putString("pref_key_sound", "file:///ding.ogg")
                .putBoolean("pref_key_buzzy", false).apply();
        Notification notification = push(new Intent().putExtra("message", "Hello").putExtra("uri", "https://appserver.example/news/2"));
        assertEquals(app.getString(R.string.app_name_ext), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_notif, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        assertEquals("msg", notification.category);
        assertEquals(1, notification.priority);
        assertEquals(Uri.parse("file:///ding.ogg"), notification.sound);
        assertEquals(0, notification.defaults);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A push that carries a uri is also tracked as an event labelled with that uri.
        assertEquals("event", lastHit().get("&t"));
        assertEquals("https://appserver.example/news/2", lastHit().get("&el"));

        // The tap path: the saved intent carries the uri as data, and building MainActivity from
        // it loads that page.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("https://appserver.example/news/2", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // Without a uri and preferences: default sound and vibration, nothing tracked
        prefs.edit().clear().apply();
        // Hits queued by the first push are cleared so the empty check below sees only this push.
        tracker.b();
        notification = push(new Intent().putExtra("message", "Hi"));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        // With no data, MainActivity.onCreate would fall back to start_url when the notification
        // is opened.
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getData());
        assertTrue(tracker.pending.isEmpty());
    }

    @Test
    public void registrationSubscribesTheTopicAndBroadcasts() {
        // Setting up the activity is what starts registration. The started service intent is
        // captured and run by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        // handleIntent runs the work on this thread. Idling the main looper then delivers the
        // local broadcast to the receiver.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // Success is recorded as sentTokenToServer. The instance id preferences are expected to
        // hold the topic entry with a value that starts with the instance id.
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        SharedPreferences iid = app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        assertTrue(iid.getString("/topics/~a7b13291b0b3c7d4fd9c0e5becd4c967", "").startsWith(iid.getString("id", "?")));
        assertEquals(1, broadcasts.size());

        // A token refresh registers again
        Robolectric.buildService(ApsInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void analyticsKeepsHitsUnlessOptedOut() {
        // setup runs onStart, which sends a screen hit named after the activity class under &cd.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MainActivity.class.getName(), lastHit().get("&cd"));
        TrackerHelper.trackEvent("menu", "open", "help");
        assertEquals("menu", lastHit().get("&ec"));
        assertEquals("open", lastHit().get("&ea"));
        assertEquals("help", lastHit().get("&el"));
        TrackerHelper.setCustomDimension(3, "beta");
        assertEquals("beta", lastHit().get("&cd3"));

        // Stopping the screen moves queued hits from pending into sent, so the dimension set just
        // before is delivered.
        screen.stop();
        assertTrue(tracker.pending.isEmpty());
        assertEquals("beta", tracker.sent.get(tracker.sent.size() - 1).get("&cd3"));

        // Setting stats to false opts out. After restart runs onStart again, new events are no
        // longer queued.
        prefs.edit().putBoolean("stats", false).apply();
        screen.restart();
        TrackerHelper.trackEvent("menu", "open", "help");
        assertTrue(tracker.pending.isEmpty());
    }
}
