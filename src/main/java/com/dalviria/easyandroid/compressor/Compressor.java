/*
 * Shrinks an image file to fit within 1280 by 1280, turns it upright according to its EXIF
 * orientation and writes it as JPEG into the app cache's compressor folder. compressToFile names
 * the output by the MD5 of the source's absolute path, so compressing the same path again replaces
 * the earlier result. The Context is reduced to the application context, so holding a Compressor
 * does not keep an Activity alive.
 */
package com.dalviria.easyandroid.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.image.ImageUtils;

import java.io.File;

/**
 * 图片压缩：按比例缩小到 1280 * 1280 以内，按拍摄方向旋转，以 JPEG 保存到缓存目录
 * Compressor.with(context).quality(80).compressToFile(file)
 */
public class Compressor {

    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 1280;

    private final Context context;
    private int quality = 80;

    private Compressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Compressor with(Context context) {
        return new Compressor(context);
    }

    /**
     * JPEG 质量 0 - 100
     */
    public Compressor quality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * 压缩后的文件，压缩失败时返回的文件不存在
     */
    public File compressToFile(File file) {
        File dir = new File(context.getCacheDir(), "compressor");
        dir.mkdirs();
        File output = new File(dir, MD5Utils.md5(file.getAbsolutePath()) + ".jpg");
        // Deleting first means a failed decode leaves no file behind, which is how callers see the
        // failure.
        output.delete();
        Bitmap bitmap = ImageUtils.getScaledBitmap(file.getAbsolutePath(), MAX_WIDTH, MAX_HEIGHT);
        if (bitmap != null) {
            // rotate may recycle the decoded bitmap and return a new one, so the variable must be
            // replaced before saving and recycling.
            bitmap = rotate(bitmap, getRotation(file));
            ImageUtils.saveToFile(bitmap, output.getAbsolutePath(), quality);
            bitmap.recycle();
        }
        return output;
    }

    private static int getRotation(File file) {
        try {
            // Only the three plain rotations map to degrees; flipped, transposed or unreadable
            // orientations give 0.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and recycling it then would destroy the
        // result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
