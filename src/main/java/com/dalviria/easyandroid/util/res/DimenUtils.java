/*
 * Converts dp to pixels with the display density, rounding to nearest: 10 dp at density 2.75 gives
 * 28 px.
 */
package com.dalviria.easyandroid.util.res;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DimenUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
