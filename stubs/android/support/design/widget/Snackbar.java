/*
 * The duration is used as a plain delay in milliseconds before removal. The design library instead
 * reads LENGTH_SHORT, LENGTH_LONG and LENGTH_INDEFINITE as named timeouts, and an indefinite bar
 * there stays until it is dismissed.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's Snackbar: a bar at the bottom of the host's window, holding a
 * TextView with the app's id snackbar_text and an action button, removed after its duration or
 * when its action runs.
 */
public final class Snackbar {
    public final LinearLayout d;
    private final ViewGroup parent;
    private final Button action;
    private final int duration;

    private Snackbar(View view, int duration) {
        Context context = view.getContext();
        this.parent = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        this.duration = duration;
        d = new LinearLayout(context);
        d.setBackgroundColor(Color.DKGRAY);
        TextView text = new TextView(context);
        text.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        d.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        action.setVisibility(View.GONE);
        d.addView(action);
    }

    public static Snackbar a(View view, int duration) {
        return new Snackbar(view, duration);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        action.setText(resId);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public void show() {
        parent.addView(d, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        d.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    private void dismiss() {
        parent.removeView(d);
    }
}
