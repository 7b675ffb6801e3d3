package com.mivevik.dearcar.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap loading, scaling and Base64 coding. Photos go to the server as Base64 (NO_WRAP) of a JPEG.
 */
public class PictureUtils {

    private static final String TAG = PictureUtils.class.getName();

    private static final int JPEG_QUALITY = 90;

    /**
     * Decodes the image behind the uri, or returns null when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, ContentResolver contentResolver) {
        try {
            InputStream in = contentResolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Scales the bitmap down so its longest side is at most limit; a smaller one is returned as is.
     */
    public static Bitmap resizeImageToLimit(Bitmap bitmap, int limit) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= limit)
            return bitmap;
        float scale = (float) limit / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Scales the bitmap to fit in maxWidth x maxHeight, keeping its aspect ratio.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Scales the bitmap to exactly newWidth x newHeight.
     */
    public static Bitmap getReSizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
