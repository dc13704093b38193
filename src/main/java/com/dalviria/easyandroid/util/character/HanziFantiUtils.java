/*
 * Converts Simplified Chinese text to Traditional when the device locale is a Traditional Chinese
 * one. It uses an ICU transliterator that is created once and shared by all calls. isTraditional
 * decides from language, script and country. convert also requires Android 10 or later and
 * otherwise returns the text unchanged, and setTextFt puts the result into a TextView.
 */
package com.dalviria.easyandroid.util.character;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.widget.TextView;

import java.util.Locale;

/**
 * 简体转繁体
 * 系统语言为繁体中文(台湾、香港、澳门或 Hant)时转换，Android 10 以下不转换
 */
public class HanziFantiUtils {

    /**
     * Built lazily by getTransliterator and kept for the life of the process; only that
     * synchronized method assigns it.
     */
    private static Transliterator transliterator;

    /**
     * 按系统语言转换文字，null 返回""
     */
    public static String convert(Context context, CharSequence text) {
        if (text == null) {
            return "";
        }
        if (!isTraditional(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text.toString();
        }
        return getTransliterator().transliterate(text.toString());
    }

    /**
     * 设置文字，繁体语言时先转换
     */
    public static void setTextFt(TextView textView, CharSequence text) {
        // In this branch convert returns a plain String, so any spans in text are dropped; the
        // else branch keeps the CharSequence with its spans.
        if (isTraditional(textView.getContext())) {
            textView.setText(convert(textView.getContext(), text));
        } else {
            textView.setText(text);
        }
    }

    public static void setTextFt(TextView textView, int resId) {
        setTextFt(textView, textView.getContext().getText(resId));
    }

    /**
     * 系统语言是否为繁体中文
     */
    public static boolean isTraditional(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null || !"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        // Example: zh_TW or zh-Hant gives true, while zh_CN and en_TW give false.
        return "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Hans-Hant");
        }
        return transliterator;
    }
}
