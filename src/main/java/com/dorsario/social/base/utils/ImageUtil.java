package com.dorsario.social.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    private static final double BYTES_PER_MB = 1000 * 1000;

    /**
     * The image as it is when it fits in maxSizeMB, else re-encoded as JPEG, lower in quality and
     * then in size, until it fits. Null when there is no image or it can't be decoded.
     */
    public static byte[] scaleImage(byte[] data, double maxSizeMB) {
        if (data == null) {
            return null;
        }
        long maxBytes = (long) (maxSizeMB * BYTES_PER_MB);
        if (data.length <= maxBytes) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        byte[] result = compress(bitmap, 90);
        for (int quality = 70; result.length > maxBytes && quality >= 10; quality -= 20) {
            result = compress(bitmap, quality);
        }
        while (result.length > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            result = compress(bitmap, 10);
        }
        return result;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
