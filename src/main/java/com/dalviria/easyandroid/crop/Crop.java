/*
 * Builds an Intent for CropImageActivity carrying the source path, a file Uri for the output and
 * an optional square flag, then launches it for a result with REQUEST_CROP. getOutput reads back
 * the output Uri that CropImageActivity puts in its result Intent.
 */
package com.dalviria.easyandroid.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片裁剪，结果在 onActivityResult(REQUEST_CROP, RESULT_OK, data) 中由 getOutput(data) 取得
 * Crop.of(context, file).asSquare().start(activity)
 */
public class Crop {

    public static final int REQUEST_CROP = 10021;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_SQUARE = "crop_square";

    private final Intent cropIntent;

    private Crop(Context context, File source) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        // The millisecond timestamp gives each Crop its own output file in cache/crop; earlier
        // files are not removed here.
        File output = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        cropIntent = new Intent(context, CropImageActivity.class)
                .putExtra(EXTRA_SOURCE, source.getAbsolutePath())
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
    }

    /**
     * 裁剪 source，输出到缓存目录
     */
    public static Crop of(Context context, File source) {
        return new Crop(context, source);
    }

    /**
     * 裁剪为居中的正方形
     */
    public Crop asSquare() {
        // CropImageActivity reads this flag and cuts the largest centered square.
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * 裁剪结果的 Uri(file://)
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
