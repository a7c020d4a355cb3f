package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's notification builder (these are the names the app calls),
 * building a framework Notification.
 */
public final class aa {

    /** Builder: small icon, sound and flags go to F, the base notification, as the caller sets it. */
    public static class d {
        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private c style;
        public Bitmap g;
        public String x;
        public int j;
        public PendingIntent d;
        public Notification F = new Notification();

        public d(Context context) {
            this.context = context;
        }

        public d a(int icon) {
            F.icon = icon;
            return this;
        }

        public d a(CharSequence title) {
            this.title = title;
            return this;
        }

        public d b(CharSequence text) {
            this.text = text;
            return this;
        }

        public d a(c style) {
            this.style = style;
            return this;
        }

        public d a() {
            F.flags |= Notification.FLAG_AUTO_CANCEL;
            return this;
        }

        public d a(Uri sound) {
            F.sound = sound;
            return this;
        }

        public Notification b() {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(F.icon)
                    .setLargeIcon(g)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setCategory(x)
                    .setPriority(j)
                    .setContentIntent(d)
                    .setSound(F.sound)
                    .setDefaults(F.defaults);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
            }
            Notification notification = builder.build();
            notification.flags |= F.flags;
            return notification;
        }
    }

    /** Big-text style. */
    public static class c {
        private CharSequence text;

        public c a(CharSequence text) {
            this.text = text;
            return this;
        }
    }
}
