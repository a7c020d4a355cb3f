/*
 * Hosts the web screen. onCreate sets up a WebView with ApsWebViewClient, which drives the
 * progress bar, header and error view, and with ApsWebChromeClient, whose file chooser results
 * come back through onActivityResult. It also starts push registration on each creation and ties
 * analytics tracking to onStart and onStop.
 */
package com.ixlerel.appside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixlerel.appside.aeMauboussin.R;
import com.ixlerel.appside.gcm.RegistrationIntentService;
import com.ixlerel.appside.util.TrackerHelper;

public class MainActivity extends Activity {
    private ApsWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ApsWebViewClient(findViewById(R.id.progressBar),
                findViewById(R.id.header), findViewById(R.id.errorView)));
        chromeClient = new ApsWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // A tapped push notification opens the screen with its uri
        Uri uri = getIntent().getData();
        // With no data uri the start_url string resource is loaded instead.
        webView.loadUrl(uri != null ? uri.toString() : getString(R.string.start_url));

        // Runs on every onCreate, so registration is requested again each time the activity is
        // created.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackerHelper.startTracking(this);
    }

    @Override
    protected void onStop() {
        // Tracking stops before super.onStop, mirroring onStart, which starts it after super.
        TrackerHelper.stopTracking();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null on cancel or any other non-OK result, and the page receives that as no file
        // chosen.
        Uri result = null;
        if (resultCode == RESULT_OK) {
            // A picker returns the chosen uri in data. A camera given an output uri returns no
            // data, so the photo file is scaled and turned in place and then handed on. For
            // example, a 2400x1200 shot turned by 90 degrees comes back as 960x1920.
            if (data != null && data.getData() != null) {
                result = data.getData();
            } else {
                // The camera wrote the photo to photoUri
                ApsWebChromeClient.resizeAndCompress(chromeClient.photoUri);
                result = chromeClient.photoUri;
            }
        }
        // Each callback is answered once and then cleared, so a later result cannot reach a
        // chooser that already has its answer. The array form wraps the single uri, or passes
        // null.
        if (chromeClient.filePathCallbackArray != null) {
            chromeClient.filePathCallbackArray.onReceiveValue(result != null ? new Uri[]{result} : null);
            chromeClient.filePathCallbackArray = null;
        }
        if (chromeClient.filePathCallback != null) {
            chromeClient.filePathCallback.onReceiveValue(result);
            chromeClient.filePathCallback = null;
        }
    }
}
