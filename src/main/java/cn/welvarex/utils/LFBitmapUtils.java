/*
 * Bitmap helpers for detection: scaling, cutting a margin, the grey bytes fed to
 * AffineJNI.blurDetection and the JPEG bytes sent in uploads.
 */
package cn.welvarex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class LFBitmapUtils {

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // filter true scales smoothly instead of picking the nearest pixel.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Cuts a border of margin px from each side; a bitmap too small for that is returned as it is.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int margin) {
        // Example: margin 20 on a 30-pixel-wide bitmap (30 ≤ 40) returns the input bitmap itself,
        // not a copy.
        if (bitmap.getWidth() <= margin * 2 || bitmap.getHeight() <= margin * 2) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, margin, margin, bitmap.getWidth() - margin * 2, bitmap.getHeight() - margin * 2);
    }

    /**
     * The grey value (0..255) of each pixel, row by row: the input of AffineJNI.blurDetection.
     */
    public static byte[] getByteArrayByBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The weights 0.299, 0.587 and 0.114 are in thousandths, so white gives 255; the cast
            // stores values over 127 as negative bytes, which blurDetection reads back with &
            // 0xFF.
            grey[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        return grey;
    }

    /**
     * The bitmap as JPEG, for the upload.
     */
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 of 100; JPEG has no alpha, so any transparency is dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
