/*
 * Drives a WebView's loading UI and link routing. It decides which URLs go to other apps, shows a
 * progress bar while a page loads, plays the header-to-content transition on the first finished
 * load, and swaps in an error view with a reload button when loading fails. The pageError flag
 * links the callbacks: onReceivedError sets it, onPageStarted clears it, and onPageFinished
 * restores the WebView only when it is clear. Once the header fades out,
 * HideOnAnimationEndListener hides it, so later loads take the plain path. On that first load, a
 * red snackbar offers the app settings through RetryClickListener when notifications are off.
 */
package com.ixlerel.appside;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerel.appside.aeMauboussin.R;
import com.ixlerel.appside.snackbar.SnackbarHelper;
import com.ixlerel.appside.util.Logger;

public final class ApsWebViewClient extends WebViewClient {
    private ProgressBar progressBar;
    private View headerView;
    private View errorView;
    private Button reloadButton;
    /**
     * True from a load error until the next page starts, so onPageFinished does not hide the error
     * view after a failed load.
     */
    private boolean pageError = false;

    public ApsWebViewClient(ProgressBar progressBar, View headerView, View errorView) {
        this.progressBar = progressBar;
        this.headerView = headerView;
        this.errorView = errorView;
        // errorView must contain a view with id reloadBtn; it is looked up once here and reused
        // for every error.
        this.reloadButton = errorView.findViewById(R.id.reloadBtn);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A link such as mailto:a@b parses with a null host, which counts as empty, so host is
        // never dereferenced. The link then fails the scheme test below and is sent out.
        if (
                TextUtils.isEmpty(host) || ("." + host.toLowerCase()).endsWith(".appserver.example") ||
                host.startsWith("192.168.") || host.startsWith("10.0.")
        ) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                // Internal page: the WebView loads it itself
            } else {
                // Create the open URL intent
                Logger.log(Log.DEBUG, "ApsWebViewClient", "opening in external browser");
                // Both branches start the same ACTION_VIEW intent; the special-scheme branch only
                // adds a log line.
                if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
                    Logger.log(Log.DEBUG, "ApsWebViewClient", "special intent");
                    Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(open_url);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: the page stays as it is
                    }
                    override = true;
                } else {
                    Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(open_url);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: the page stays as it is
                    }
                    override = true;
                }
            }
        } else {
            Logger.log(Log.DEBUG, "ApsWebViewClient", "opening in external browser");
            if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
                Logger.log(Log.DEBUG, "ApsWebViewClient", "special intent");
                Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(open_url);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link: the page stays as it is
                }
                override = true;
            } else {
                Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(open_url);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link: the page stays as it is
                }
                override = true;
            }
        }
        return override;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //A pageload start event is fired
        progressBar.setVisibility(View.VISIBLE);
        // Cleared on each new start, so an error from an earlier load does not keep this one
        // hidden.
        pageError = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        //A page load is done
        //Turn off the indicator
        progressBar.setVisibility(View.GONE);
        //do just one time after the page load finishes
        if (headerView.getVisibility() == View.VISIBLE) {

            Animation rotateX = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotatex);
            TextView appTitle = headerView.findViewById(R.id.appTitle);
            appTitle.startAnimation(rotateX);

            // Fade the web view in and the header out, hiding the header when done
            Animation fadein = AnimationUtils.loadAnimation(headerView.getContext(), R.anim.fadein);
            Animation fadeout = AnimationUtils.loadAnimation(headerView.getContext(), R.anim.fadeout);
            fadeout.setAnimationListener(new HideOnAnimationEndListener(this, headerView));
            // The WebView is made visible before the fade-in starts, because an animation on a
            // GONE view would not be seen.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fadein);
            headerView.startAnimation(fadeout);

            Logger.log(Log.DEBUG, "ApsWebViewClient", "page finished");
            // The cast requires the progress bar's parent to be a FrameLayout; moving the bar to
            // the top places it there for all later loads.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            progressBar.setLayoutParams(layoutParams);

            // Ask the user to turn notifications on when they are disabled
            if (!NotificationManagerCompat.from(Application.getInstance()).areNotificationsEnabled()) {
                Snackbar snackbar = SnackbarHelper.makeColored(view, SnackbarHelper.defaultDuration,
                        SnackbarHelper.ColorStyle.RED);
                // The action opens this app's system settings page through RetryClickListener.
                snackbar.setAction(R.string.no_push_change, new RetryClickListener(this));
                snackbar.show();
            }

        } else if (!pageError) {
                // Once the header is gone, later loads bring the WebView back only if no error
                // happened since the page started.
                errorView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        progressBar.setVisibility(View.GONE); //Turn the indicator off
        // The label is fixed when the error arrives, while the click below checks canGoBack again.
        // With history, the button goes back; otherwise it reloads the failing page.
        reloadButton.setText(view.canGoBack() ? R.string.back : R.string.retry);
        view.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        pageError = true;
        // A new listener replaces the old one on each error, so only one handler is attached.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (view.canGoBack()) view.goBack();
                else view.reload();
            }
        });
    }

    /**
     * Opens the system app-details page for this package and does nothing for a null context.
     * NEW_TASK is needed because the context may be the Application rather than an activity.
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recents
     * list.
     */
    public static void openAppSettings(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}
