/*
 * Checks the launch path. The Application instance is the one Robolectric created, and the
 * launcher intent opens MainActivity with its two web clients, start_url loaded, and header and
 * progress bar shown. An intent carrying a uri loads that uri instead.
 */
package com.ixlerel.appside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.ixlerel.appside.aeMauboussin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheStartPageOrThePushedUri() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // AppSettings reads preferences through Application.getInstance, so it must return the app
        // Robolectric created.
        assertSame(app, Application.getInstance());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launching through the manifest's launcher component, rather than MainActivity.class,
        // checks that the launcher entry names MainActivity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof MainActivity);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals(activity.getString(R.string.start_url), webView.getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof ApsWebViewClient);
        assertTrue(webView.getWebChromeClient() instanceof ApsWebChromeClient);
        // Before any page finishes loading, header and progress bar are visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Mirrors a tapped push: onCreate loads the intent's data uri in place of start_url.
        Intent push = new Intent(app, MainActivity.class).setData(Uri.parse("https://appserver.example/news/1"));
        activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        assertEquals("https://appserver.example/news/1",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
