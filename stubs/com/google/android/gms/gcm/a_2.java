package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the push listener service: the push host starts it with each incoming message as
 * the intent's extras, which go to a(from, data) with "from" taken out of the data.
 */
public abstract class a_2 extends Service {

    public abstract void a(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras();
        String from = null;
        if (data != null) {
            from = data.getString("from");
            data.remove("from");
        }
        a(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
