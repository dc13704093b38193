/*
 * Adjusts a bottom-sheet style dialog through two independent static calls. One makes the window's
 * status bar transparent and sets a drawable background, choosing flags by API level. The other
 * sets the sheet's peek height to its content's measured height and pins the container to the top.
 * The peek-height call only acts once the content is attached under a container whose parent is a
 * CoordinatorLayout.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dalviria.easyandroid.R;

/**
 * 设置BottomSheetDialog透明状态栏工具
 */
public class BottomSheetDialogUtils {
    public static void setTransparentForDialog(Dialog dialog) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar itself, so
            // setStatusBarColor below takes effect; translucent status is cleared so it does not
            // override that color.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bottom_alert_transparent);
        } else {
            // KitKat has no setStatusBarColor, so translucent status is the only way to see
            // through the bar there.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bottom_alert_transparent);
        }
    }

    /**
     * Sets the peek height to the content's full height so the sheet opens fully shown. Does
     * nothing unless the parent sits inside a CoordinatorLayout.
     */
    public static void setBottomSheetBehaviorPeekHeight(View baseView) {
        View dialogContainer = (View) baseView.getParent();
        if (dialogContainer == null || !(dialogContainer.getParent() instanceof CoordinatorLayout)) {
            return;
        }
        BottomSheetBehavior<?> behaviour = BottomSheetBehavior.from(dialogContainer);
        // Both specs 0 mean UNSPECIFIED with no size, so the measured height is the content's full
        // natural height.
        baseView.measure(0, 0);
        int peekHeight = baseView.getMeasuredHeight();
        behaviour.setPeekHeight(peekHeight);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dialogContainer.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        dialogContainer.setLayoutParams(params);
    }
}
