/*
 * Picks the error tip text: the given message when it is neither null nor empty, otherwise the
 * supplied default.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 错误提示文字
 */
public class ErrorTipsUtils {

    /**
     * 有错误信息时返回错误信息，否则返回默认提示
     */
    public static String getTipString(Context context, String message, String defaultTips) {
        return TextUtils.isEmpty(message) ? defaultTips : message;
    }
}
