/*
 * Parses HTML into a Spanned and treats null as empty text.
 */
package com.dalviria.easyandroid.util.character;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML文本解析
 */
public class HtmlUtils {

    /**
     * 解析HTML文本，null 按空文本处理
     */
    public static Spanned fromHtml(String source) {
        String html = source == null ? "" : source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY gives the same result as the one-argument call used below
            // Android 7.0.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
