/*
 * Drives the file chooser of ApsWebChromeClient through MainActivity the way a WebView and a
 * camera would. It opens the chooser, writes a photo to the camera's output uri, delivers the
 * result, and checks both what the page callback receives and what ends up on disk. The other
 * tests check BitmapUtils.scaleToFit and rotateByExif directly. The page field is the callback a
 * page would pass; answer and answers record its last value and how many calls it got.
 */
package com.ixlerel.appside;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlerel.appside.aeMauboussin.R;
import com.ixlerel.appside.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUploadTest {
    /**
     * A call count is kept beside the value because a cancel answers null, and a null answer alone
     * could not be told apart from no call at all.
     */
    private Uri[] answer;
    private int answers;

    private final ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            answer = value;
            answers++;
        }
    };

    /**
     * Describes a single image pick with capture turned off. The test still expects a camera
     * intent among the chooser's initial intents.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }

    /** Plays the media store's part, which the host lacks: a file uri handed to a camera is scanned as itself. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Answers any call by wrapping arg as a file uri under EXTRA_STREAM, ignoring method and
         * extras. The other members return null or 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, then reopens the file to set its EXIF
     * orientation, so readers see the image as taken turned. The stream is closed first, so
     * ExifInterface reads a complete file.
     */
    private static void writeJpeg(File file, Bitmap bitmap, int orientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Test
    public void aPhotoTakenComesBackScaledAndTurnedAndCancelGivesNull() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so a capture intent can resolve.
        // The chooser is then expected to carry that intent as the first of its initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();

        chromeClient.onShowFileChooser(webView, page, new Params());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The camera is told to write here. The test writes the photo itself and later expects
        // this same uri back.
        Uri photoUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera writes a 2400x1200 photo taken turned by 90 degrees
        writeJpeg(new File(photoUri.getPath()), Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888),
                ExifInterface.ORIENTATION_ROTATE_90);
        // Null data marks a camera result, so MainActivity answers with photoUri after processing
        // the file. Turned by 90 degrees, the image stands as 1200x2400, and 960x1920 is that size
        // scaled by 0.8.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers);
        assertEquals(photoUri, answer[0]);
        // inJustDecodeBounds reads only the header, which gives size and type without decoding
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoUri.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(960, options.outWidth);
        assertEquals(1920, options.outHeight);

        // A second round, this time cancelled: answers rises to 2 and the page gets null rather
        // than an empty array.
        chromeClient.onShowFileChooser(webView, page, new Params());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(2, answers);
        assertNull(answer);
    }

    @Test
    public void scaleToFitKeepsTheRatioInsideTheBox() {
        Bitmap exact = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        assertSame(exact, BitmapUtils.scaleToFit(exact, 1920, 1080));

        Bitmap landscape = BitmapUtils.scaleToFit(Bitmap.createBitmap(4000, 1000, Bitmap.Config.ARGB_8888), 1920, 1080);
        assertEquals(1920, landscape.getWidth());
        assertEquals(480, landscape.getHeight());
        Bitmap portrait = BitmapUtils.scaleToFit(Bitmap.createBitmap(1000, 4000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(480, portrait.getWidth());
        assertEquals(1920, portrait.getHeight());
    }

    @Test
    public void rotateByExifTurnsByTheRecordedOrientation() throws Exception {
        // A 40x20 image whose top left quarter is red
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 10; y++)
                image.setPixel(x, y, Color.RED);
        File file = File.createTempFile("exif", ".jpg");
        // Each row holds an orientation, the expected width and height, and a pixel that must be
        // red. Turning 90 degrees clockwise moves the red top left quarter to the top right, which
        // is (15, 5) of the 20x40 result. A turn of 180 puts it bottom right at (30, 15), and a
        // turn of 270 puts it bottom left at (5, 30).
        int[][] cases = {
                {ExifInterface.ORIENTATION_ROTATE_90, 20, 40, 15, 5},
                {ExifInterface.ORIENTATION_ROTATE_180, 40, 20, 30, 15},
                {ExifInterface.ORIENTATION_ROTATE_270, 20, 40, 5, 30},
        };
        for (int[] c : cases) {
            // The same temp file and image are reused, so only the EXIF orientation changes from
            // round to round.
            writeJpeg(file, image, c[0]);
            Bitmap turned = BitmapUtils.rotateByExif(image, file.getAbsolutePath());
            assertEquals(c[1], turned.getWidth());
            assertEquals(c[2], turned.getHeight());
            assertEquals(Color.RED, turned.getPixel(c[3], c[4]));
        }

        // A path with no file behind it gives null, not the unturned image.
        assertNull(BitmapUtils.rotateByExif(image, new File(file.getParent(), "missing.jpg").getAbsolutePath()));
    }
}
