/*
 * Builds snackbars and colors their message text by a small style code. makeColored passes the
 * host view and duration to Snackbar.a. Then, when the host view, its resources and the view in
 * field d are all present, setSnackColorStyle maps the style code to a color resource and applies
 * it to the snackbar_text view.
 */
package com.ixlerel.appside.snackbar;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.ixlerel.appside.aeMauboussin.R;

public final class SnackbarHelper {
    /**
     * Public and not final, so any caller can change the duration that later makeColored calls
     * receive.
     */
    public static int defaultDuration = 8000;

    /**
     * The color parameter takes a ColorStyle code such as ColorStyle.RED, not a color value.
     */
    public static Snackbar makeColored(View hostView, int duration, int color) {
        Snackbar snackbar = Snackbar.a(hostView, duration);
        if (hostView != null) {
            Resources resources = hostView.getResources();
            View resView = snackbar.d;
            if (resView != null && resources != null)
                setSnackColorStyle(resources, resView, color);
        }
        return snackbar;
    }

    private static void setSnackColorStyle(Resources resources, View resView, int colorStyle) {
        int color;
        // Any code other than 1, 2 or 3 gives black text.
        switch (colorStyle) {
            case ColorStyle.RED:
                color = resources.getColor(R.color.red);
                break;
            case ColorStyle.WHITE:
                color = resources.getColor(R.color.white);
                break;
            case ColorStyle.BLUE:
                color = resources.getColor(R.color.blue);
                break;
            default:
                color = Color.BLACK;
        }
        TextView textView = resView.findViewById(R.id.snackbar_text);
        // If the snackbar's layout has no snackbar_text view, no color is applied.
        if (textView != null) textView.setTextColor(color);
    }

    public static final class ColorStyle {
        public final static int WHITE = 1;
        public final static int BLUE = 2;
        public final static int RED = 3;

        protected ColorStyle() {
        }

        private static final int[] COLORS = {
                WHITE,
                BLUE,
                RED,
        };

        public static int[] values() {
            // A clone is returned, so callers cannot change the shared array.
            return COLORS.clone();
        }
    }
}
