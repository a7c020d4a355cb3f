/*
 * Covers the web screen's reactions to page loads, load errors, link clicks and permission
 * requests. Each test gets a fresh MainActivity from launch, calls the WebViewClient and
 * WebChromeClient directly, and reads the views, started intents and ShadowWebView counters.
 * Notification state is set through ShadowNotificationManager because the end of a page load
 * decides on a snackbar from it.
 */
package com.ixlerel.appside;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerel.appside.aeMauboussin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web engine's part is played by calling the clients that MainActivity set on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
    }

    /**
     * Sets the app-wide notification state that the page-loaded path reads.
     */
    private void notificationsEnabled(boolean enabled) {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
    }

    /** Loads a page as the engine would, and lets the animations run to their end. */
    private void loadPage() {
        WebViewClient client = shadowWebView.getWebViewClient();
        client.onPageStarted(webView, "https://appserver.example/", null);
        client.onPageFinished(webView, "https://appserver.example/");
        // Advances the main looper by one second so that delayed work and animations started by
        // onPageFinished complete before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pageLoadedShowsThePageAndHidesTheHeader() {
        notificationsEnabled(true);
        loadPage();
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        View progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) progressBar.getLayoutParams()).gravity);
        // snackbar_text only exists while a bar is shown, so null means no notice when
        // notifications are on.
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void pageLoadedWithNotificationsOffOffersTheAppSettings() {
        notificationsEnabled(false);
        loadPage();
        TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        // The notice text is red. Its action is found by the no_push_change text and opens this
        // package's details page in system settings. The click also removes the bar.
        assertEquals(activity.getResources().getColor(R.color.red), text.getCurrentTextColor());

        ArrayList<View> actions = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(actions,
                activity.getString(R.string.no_push_change), View.FIND_VIEWS_WITH_TEXT);
        actions.get(0).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void loadErrorShowsRetryOrBackUntilAGoodLoad() {
        loadPage();
        WebViewClient client = shadowWebView.getWebViewClient();
        View errorView = activity.findViewById(R.id.errorView);
        Button reload = (Button) activity.findViewById(R.id.reloadBtn);

        // With no history, the button offers retry, and clicking it reloads once.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://appserver.example/a");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(activity.getString(R.string.retry), reload.getText().toString());
        reload.performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());

        // Once the WebView can go back, the same error offers back, and the click calls goBack
        // instead.
        shadowWebView.setCanGoBack(true);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://appserver.example/b");
        assertEquals(activity.getString(R.string.back), reload.getText().toString());
        reload.performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());

        // A good load afterwards hides the error view and shows the WebView again.
        loadPage();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void appPagesStayAndOtherLinksOpenOutside() {
        WebViewClient client = shadowWebView.getWebViewClient();
        // false keeps a url in the WebView; this covers the app's host, its www subdomain and a
        // local network address. Anything else returns true and is sent out as an ACTION_VIEW
        // intent with the url as data. otherappserver.example ends in appserver.example, yet it
        // still opens outside.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.appserver.example/page"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://192.168.1.20/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (String url : new String[]{"https://otherappserver.example/page", "tel:5550100"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(url, open.getDataString());
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles these links
        // Even when no activity can take the link, it is still reported as handled, so the WebView
        // does not load it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "geo:0,0?q=cafe"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
    }

    @Test
    public void permissionsAreGrantedToAppPagesOnly() {
        // A camera request from the app's origin is granted exactly the resources it asked for.
        // The same request from otherappserver.example is denied and granted nothing.
        String[] camera = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        Request app = new Request("https://appserver.example", camera);
        Request other = new Request("https://otherappserver.example", camera);
        shadowWebView.getWebChromeClient().onPermissionRequest(app);
        shadowWebView.getWebChromeClient().onPermissionRequest(other);
        assertArrayEquals(camera, app.granted);
        assertTrue(other.denied);
        assertNull(other.granted);
    }

    /**
     * Records the client's grant and deny calls so the test can read its decision. Origin and
     * resources are fixed at construction.
     */
    private static final class Request extends PermissionRequest {
        final Uri origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        Request(String origin, String[] resources) {
            this.origin = Uri.parse(origin);
            this.resources = resources;
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return resources;
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
