package com.ixlerel.appside.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public final class BitmapUtils {

    /**
     * Scales so the bitmap fits the w×h box, preserving aspect ratio; one side matches exactly
     * and the other may fall short. Returns the input itself when no scaling is needed, so callers
     * must not recycle it assuming a copy.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int w, int h) {
        Bitmap out = null;
        // The smaller ratio wins. Example: 100×200 into 300×300 gives 3.0 vs 1.5, so height becomes
        // 300 and width round(1.5×100)=150.
        if((w / (float) bitmap.getWidth()) < (h / (float) bitmap.getHeight())) {
            float scale = w / (float) bitmap.getWidth();
            if(scale != 1.0f) {
                out = Bitmap.createScaledBitmap(bitmap, w, Math.round(scale * bitmap.getHeight()), true);
            }
        }
        else {
            float scale = h / (float) bitmap.getHeight();
            if(scale != 1.0f) {
                out = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), h, true);
            }
        }
        return out != null ? out : bitmap;
    }

    /**
     * Returns null if the EXIF data cannot be read; otherwise a new bitmap rotated to the recorded
     * orientation. Flipped orientations get no rotation.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String fileName) {
        Bitmap out = null;
        try {
            int rotation = 0;
            final ExifInterface exif = new ExifInterface(fileName);
            final int exifRot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(exifRot) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            final Matrix matrix = new Matrix();
            // Rotation stays 0 for values not in the switch, so this check only skips a no-op
            // preRotate.
            if(exifRot != ExifInterface.ORIENTATION_UNDEFINED) {
                matrix.preRotate(rotation);
            }

            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch(Exception ex) {
            Logger.error("BitmapHelper", ex.toString());
        }
        return out;
    }

}
