/*
 * Decodes images from files or resources down to a size limit, rescales existing bitmaps, writes
 * bitmaps to files, and adds files to the MediaStore. Decoding goes through decodeScaled, which
 * reads the bounds and computes the target size with getResizedDimension. It then picks a
 * power-of-two sample size with findBestSampleSize and finishes with scaleDown. The Decoder lambda
 * lets that one routine serve both file and resource sources.
 */
package com.dalviria.easyandroid.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片缩放、保存
 */
public class ImageUtils {

    /**
     * 读取图片文件，按比例缩小到 maxWidth * maxHeight 以内，不放大；读取失败返回 null
     */
    public static Bitmap getScaledBitmap(String path, int maxWidth, int maxHeight) {
        return decodeScaled(options -> BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    /**
     * 读取图片资源，按比例缩小到 maxWidth * maxHeight 以内，不放大；读取失败返回 null
     */
    public static Bitmap getScaledBitmap(Context context, int resId, int maxWidth, int maxHeight) {
        return decodeScaled(options -> BitmapFactory.decodeResource(context.getResources(), resId, options), maxWidth, maxHeight);
    }

    /**
     * Called twice per image with the same options object, first for bounds only, then for pixels.
     */
    private interface Decoder {
        Bitmap decode(BitmapFactory.Options options);
    }

    /**
     * 先只读尺寸，再按采样率解码并缩小到 maxWidth * maxHeight 以内
     */
    private static Bitmap decodeScaled(Decoder decoder, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        // A failed bounds read leaves no positive size, so unreadable input returns null before
        // any pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int width = getResizedDimension(maxWidth, maxHeight, options.outWidth, options.outHeight);
        // Swapping the arguments reuses one routine for the height. Example: 4000x3000 with limit
        // 1000x1000 gives width 1000 and height 750. The sample size is then 4, decoding 1000x750,
        // so scaleDown has nothing to shrink.
        int height = getResizedDimension(maxHeight, maxWidth, options.outHeight, options.outWidth);
        options.inJustDecodeBounds = false;
        options.inSampleSize = findBestSampleSize(options.outWidth, options.outHeight, width, height);
        return scaleDown(decoder.decode(options), width, height);
    }

    /**
     * 按比例缩放(可放大)到 maxWidth * maxHeight 以内，总是返回新的 Bitmap，原图不回收；bitmap 为 null 返回 null
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect. Example: 200x100 into 400x400 gives scale 2 and
        // 400x200; Math.max keeps each side at least 1 px.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 按比例计算主边的目标尺寸，0 表示不限制
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }
        if (maxSecondary == 0) {
            return maxPrimary;
        }
        // ratio is secondary per primary. If the full maxPrimary would push the other side past
        // its limit, the primary is cut back. Example: primary 3000, secondary 4000, both limits
        // 1000: 1000 * 1.333 > 1000, so the result is (int) (1000 / 1.333) = 750.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * 不小于目标尺寸的最大2的幂采样率
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return 1;
        }
        double ratio = Math.min((double) actualWidth / desiredWidth, (double) actualHeight / desiredHeight);
        int n = 1;
        // Doubles while the next step still keeps the decoded image at or above the target on the
        // tighter side; a ratio of 4 gives 4, and 3.9 gives 2.
        while (n * 2 <= ratio) {
            n *= 2;
        }
        return n;
    }

    /**
     * 保存图片，路径以 png 结尾时保存为 PNG，否则为 JPEG
     */
    public static boolean saveToFile(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Only the path suffix picks the format; PNG is lossless and ignores quality.
            Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 将图片插入系统相册(描述为包名，便于清理)并返回其 Uri，失败返回 null
     */
    public static Uri getUriForImage(Context context, File file) {
        try {
            // insertImage copies the file into the image store, using the file name as title and
            // the package name as description. Both a null result and an exception end in null.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), context.getPackageName());
            return url == null ? null : Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int width, int height) {
        if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            // createScaledBitmap may return the source itself when the sizes match, so the source
            // is recycled only when a new bitmap was made.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }
}
