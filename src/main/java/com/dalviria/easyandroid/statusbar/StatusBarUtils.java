/*
 * Static helpers that color the status bar, let content draw under a black bar of chosen alpha,
 * and switch its icons between dark and light. They work by editing window flags and the decor
 * view's system UI visibility bits. Each method checks the API level first and does nothing on
 * older systems. setColor darkens the requested color through calculateStatusColor, and
 * setTranslucentForImageView uses getStatusBarHeight to push a view below the bar.
 */
package com.dalviria.easyandroid.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、透明与图标深浅(5.0 及以上生效，图标深浅 6.0 及以上生效)
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     *
     * @param color          状态栏颜色
     * @param statusBarAlpha 叠加的黑色透明度 0 - 255
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared,
            // or setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
        }
    }

    /**
     * 内容延伸到状态栏下(用于顶部为图片的页面)，状态栏为指定透明度的黑色
     *
     * @param statusBarAlpha  状态栏黑色透明度 0 - 255
     * @param needOffsetView 需要下移状态栏高度的 View(每次调用都会下移)，可为 null
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // OR-ing keeps existing bits such as the light-status-bar flag, while
            // LAYOUT_FULLSCREEN lets the layout start at the very top, under the bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
            if (needOffsetView != null) {
                // The view's layout params must be MarginLayoutParams or this cast throws. The
                // height is added to the current top margin, so each call adds it again.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin + getStatusBarHeight(activity), lp.rightMargin, lp.bottomMargin);
                needOffsetView.setLayoutParams(lp);
            }
        }
    }

    /**
     * 浅色状态栏：深色图标文字
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 深色状态栏：白色图标文字
     */
    public static void setDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Clearing only the light bit with & ~ leaves every other visibility flag as it was.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name. getIdentifier gives 0 when it is absent, and
        // then 0 px is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Simulates a black layer of the given alpha over color by scaling each channel by 1 -
     * alpha/255 and rounding. Example: red 255, green 128, blue 64 with alpha 51 gives a = 0.8 and
     * channels 204, 102, 51, returned fully opaque. Alpha 0 returns color untouched, keeping its
     * own alpha.
     */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }
}
