package android.support.v4.c;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's local broadcast manager: sends an intent to this app's own
 * receivers only.
 */
public final class d {
    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context.getApplicationContext());
    }

    public void a(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
