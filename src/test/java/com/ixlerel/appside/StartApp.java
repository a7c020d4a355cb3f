/*
 * Runs the app once under Robolectric and reports on it instead of asserting. It prints the loaded
 * url and which of the header, progress bar, error view and WebView are shown, then draws the
 * whole window into a PNG file.
 */
package com.ixlerel.appside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.ixlerel.appside.aeMauboussin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the launcher intent opens MainActivity, then the
 * screen's state is printed and the window saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The activity class is taken from the launcher intent's component. The cast fails with
        // ClassCastException if the launcher entry names another activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        System.out.println("Loading: " + shadowOf(webView).getLastLoadedUrl());
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both print hidden.
        for (int id : new int[]{R.id.header, R.id.progressBar, R.id.errorView, R.id.webView}) {
            View view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }

        View window = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height. createBitmap rejects a size of
        // zero, so this relies on setup having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the write fails if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/screen.png");
    }
}
