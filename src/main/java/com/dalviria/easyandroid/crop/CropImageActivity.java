/*
 * Runs a crop with no screen: it decodes the source file, optionally cuts a centered square, saves
 * the result as JPEG at quality 95 to the output path and finishes at once.
 */
package com.dalviria.easyandroid.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalviria.easyandroid.util.image.ImageUtils;

/**
 * 裁剪页面：无界面，裁剪后立即返回，成功时 RESULT_OK 并带回输出 Uri
 */
public class CropImageActivity extends Activity {

    private static final int QUALITY = 95;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(Crop.EXTRA_SOURCE);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = source != null ? BitmapFactory.decodeFile(source) : null;
        if (bitmap != null && output != null) {
            Bitmap result = bitmap;
            if (getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The square side is the shorter edge, offset by half the surplus: a 400x300 image
                // gives size 300, x 50, y 0.
                result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            }
            // Only a successful save sets RESULT_OK. Every other path finishes without setResult,
            // so the caller gets RESULT_CANCELED.
            if (ImageUtils.saveToFile(result, output.getPath(), QUALITY)) {
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            }
        }
        finish();
    }
}
