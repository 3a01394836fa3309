package cn.cyvorio.scanthing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ScanImageUtils {
    public static final int placeholderRes = R.drawable.photo_no;

    public static void loadThumbnail(String path, int dp, ImageView image) {
        path = "file://" + path;
        // The dp radius is converted to pixels, and the same radius is applied to top and bottom
        // corners.
        RoundedImageDisplayer displayer = new RoundedImageDisplayer(image, DensityUtils.dip2px(dp));
        ImageLoader.getInstance().loadImage(path, displayer, placeholderRes, null);
    }

    public static void loadImage(String path, ImageView image) {
        path = "file://" + path;
        ImageLoader.getInstance().loadImage(path, image, placeholderRes);
    }

    /**
     * The scale is width divided by the decoded width and is applied to both axes, before rotation
     * is taken into account. Example: a 4000×3000 photo at width 1000 scales by 0.25 to 1000×750.
     * With a 90° EXIF tag the output is 750×1000.
     */
    public static String compressImage(String path, int width, int height) {
        int orientation = getExifRotation(path);
        Bitmap bm = BitmapFactory.decodeFile(path);
        Double bmscale = width * 1.0 / bm.getWidth();
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        matrix.postScale(bmscale.floatValue(), bmscale.floatValue());
        // Rotation and uniform scaling are applied in a single filtered copy of the decoded
        // bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        File tempFile = createTempFile();
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile.getAbsolutePath());
            // Encodes as JPEG at quality 80 into the temp file.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (Throwable e) {
        } finally {
            try {
                fos.close();
            } catch (Throwable e) {
            }
        }
        // Both bitmaps are recycled once written, so neither can be used after this method.
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        return tempFile.getAbsolutePath();
    }

    private static File createTempFile() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a random value of 42 formats as "0042", giving img_<millis>_0042.jpg. Two calls
        // in the same millisecond can repeat a name only if they draw the same random number.
        DecimalFormat df = new DecimalFormat("0000");
        int i = (int) (Math.random() * 1000);
        String code = df.format(i);
        return new File(getTempDirPath(), "img_"
                + currentTimeMillis + "_" + code + ".jpg");
    }

    @NonNull
    protected static String getTempDirPath() {
        // Creates the PhotoCheck folder if it is missing, so callers can write straight into the
        // returned path.
        File dir = StorageUtils.getOrCreateDir(StorageUtils.getImageDir(), "PhotoCheck");
        File tempPath = dir;
        return tempPath.toString();
    }

    // Returns null when writing fails.
    public static File saveBytesToFile(byte[] data) {
        // Any file with the same name is deleted first. The bytes are then copied in 1024-byte
        // chunks.
        File file = createTempFile();
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
            int len = -1;
            byte[] buff = new byte[1024];
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                bis = new BufferedInputStream(new ByteArrayInputStream(data));
                while ((len = bis.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
            } catch (IOException e) {
                // On a write error the streams are still closed in finally, and the caller gets
                // null.
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static void clearTempDir() {
        // Deletes the PhotoCheck folder itself. The next getTempDirPath call recreates it.
        File dir = new File(getTempDirPath());
        deleteRecursive(dir);
    }

    /**
     * Deletes depth first: files, then subfolders, then the folder itself. It returns quietly for
     * null, missing or non-directory input.
     */
    public static void deleteRecursive(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteRecursive(file);
            }
        }
        dir.delete();
    }

    /**
     * Maps the EXIF orientation to clockwise degrees for postRotate. Normal, flipped or unknown
     * tags, and files that cannot be read, all give 0.
     */
    public static int getExifRotation(String filePath){
        int rotate = 0;
        try{
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270; break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
