/*
 * Handles file-upload and permission requests coming from web pages in a WebView. Both file-input
 * paths store the page's callback in a field and open a system chooser that also offers the
 * camera, started with request code 1 so the activity's result handler can answer the stored
 * callback. The camera writes to a timestamped JPEG under the app's external pictures directory,
 * whose Uri is kept in photoUri, and resizeAndCompress can shrink that file afterwards. Permission
 * requests are granted only when the origin's host passes the same host test ApsWebViewClient uses
 * for in-app links.
 */
package com.ixlerel.appside;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlerel.appside.util.BitmapUtils;
import com.ixlerel.appside.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ApsWebChromeClient extends WebChromeClient {
    /**
     * Holds the callback from the single-Uri path, while filePathCallbackArray holds the one from
     * the Uri-array path; both are package-visible, so other classes in this package can read and
     * answer them.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbackArray;
    private String currentPhotoPath;
    /**
     * Assigned only after createTempFile succeeds, so a failed file creation leaves the previous
     * capture's Uri in place.
     */
    Uri photoUri = null;
    private final Activity activity;

    ApsWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    // Pre-5.0 WebView file input
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        filePathCallback = uploadMsg;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        showChooser(pick.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        filePathCallbackArray = filePathCallback;
        showChooser(fileChooserParams.createIntent());
        // Returning true tells the WebView that the callback will be answered later, so the stored
        // callback must be invoked once the chooser result arrives, even with null.
        return true;
    }

    /**
     * Picks a file, offering the camera beside it; the answer comes back to MainActivity.onActivityResult
     */
    private void showChooser(Intent pick) {
        // A null title lets the system use its default chooser title.
        Intent chooser = Intent.createChooser(pick, null);
        // Each time a chooser opens, this creates a new temporary file and overwrites
        // currentPhotoPath and photoUri.
        Intent capture = createImageCaptureIntent(activity);
        if (capture != null)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        // Request code 1 identifies this chooser's result when it comes back to the activity.
        activity.startActivityForResult(chooser, 1);
    }

    /**
     * This is the intent used to capture a picture
     *
     * @return the intent, or null if no camera activity can handle it
     */
    final Intent createImageCaptureIntent(Activity ctx) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoURI = null;
            try {
                // Locale.US keeps the digits ASCII whatever the device locale, giving names such
                // as JPEG_yyyyMMdd_HHmmss_ with the pattern filled in.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File storageDir = new File(ctx.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator);
                // If the directory cannot be made, createTempFile throws an IOException, which is
                // caught below.
                if (!storageDir.exists())
                    //noinspection ResultOfMethodCallIgnored
                    storageDir.mkdirs();
                // createTempFile inserts a unique number between the prefix and ".jpg", so two
                // captures in the same second still get different files.
                File photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                currentPhotoPath = photoFile.getAbsolutePath();
                photoUri = Uri.fromFile(new File(currentPhotoPath));
                photoURI = Uri.fromFile(photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // The output extra stays null if the file could not be created
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            return takePictureIntent;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Logger.log(Log.DEBUG, "ApsWebChromeClient", "onPermissionRequest: " + Arrays.toString(request.getResources()));
        Uri origin = request.getOrigin();
        // A null origin is denied. For an app host, every requested resource is granted at once.
        if (origin != null && isAppHost(origin.getHost())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    private static boolean isAppHost(String host) {
        return TextUtils.isEmpty(host) || ("." + host.toLowerCase()).endsWith(".appserver.example") ||
                host.startsWith("192.168.") || host.startsWith("10.0.");
    }

    /**
     * Shrinks the captured photo in place. The file at the Uri's path is decoded, passed to
     * BitmapUtils.scaleToFit with 1920x1080 bounds when wider than tall and 1080x1920 otherwise
     * (so square images take the portrait bounds), rotated by its EXIF data, and written back as
     * JPEG quality 70. A null Uri, an undecodable file or a null rotation result leave the file
     * untouched.
     */
    static void resizeAndCompress(Uri photoUri) {
        if (photoUri != null) {
            String filePath = new File(photoUri.getPath()).getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving decode memory; it drops alpha,
            // which JPEG does not store anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            if (bitmap != null) {
                if (bitmap.getWidth() > bitmap.getHeight())
                    bitmap = BitmapUtils.scaleToFit(bitmap, 1920, 1080);
                else
                    bitmap = BitmapUtils.scaleToFit(bitmap, 1080, 1920);
                // The path is read here, before the same file is overwritten below.
                bitmap = BitmapUtils.rotateByExif(bitmap, filePath);
                if (bitmap != null) {
                    //Save as JPEG
                    FileOutputStream fos = null;
                    try {
                        // Opening the stream truncates the source file, which by now is fully
                        // decoded into the bitmap.
                        fos = new FileOutputStream(filePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }
}
