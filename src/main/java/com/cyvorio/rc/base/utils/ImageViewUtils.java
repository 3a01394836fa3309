/*
 * A grey-out filter for image views, and a two-step photo compressor that first decodes at a
 * reduced size and then lowers the JPEG quality.
 */
package com.cyvorio.rc.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ImageViewUtils {

    /** Saturation 0 shows the image grey, 1 in full colour. */
    public static void setSaturation(ImageView view, int saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * A photo scaled down to fit maxWidth x maxHeight and JPEG-compressed until it is at most
     * maxKb kilobytes (or the quality is down to 10).
     */
    public static byte[] compressImage(String path, int maxKb, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample while halving again would still reach a limit; a
        // 4000x3000 photo with limits of 1000x1000 stops at 4 and decodes to about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded as an image gives null.
        if (bitmap == null) {
            return null;
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps from 90 down to 10, so there are at most nine encodings; the last one is
        // returned even if it is still above maxKb.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }
}
