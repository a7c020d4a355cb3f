package com.ixlerel.appside.gcm;

import android.content.Intent;

import com.ixlerel.appside.util.Logger;
import com.google.android.gms.iid.b;

public class ApsInstanceIDListenerService extends b {

    // Called if InstanceID token is updated.

    @Override
    public final void a() {
        // Token refresh re-runs registration so the new token is subscribed to the topic again.
        Logger.info("ApsInstanceIDLS", "GCM token refresh");
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
