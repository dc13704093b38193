/*
 * Renders a view's current drawing into a new ARGB_8888 bitmap that has the view's own width and
 * height.
 */
package com.dalviria.easyandroid.util.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截图
 */
public class ScreenShotUtils {

    /**
     * 截取View当前显示的内容
     */
    public static Bitmap viewShot(View view) {
        // A view that has not been laid out yet has zero width or height, and createBitmap rejects
        // a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
