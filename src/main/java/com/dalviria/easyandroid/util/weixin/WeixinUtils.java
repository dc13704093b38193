/*
 * Opens another app's launcher activity by class name through EasyTypeAction.startAction, passing
 * a package name and extras as one "&"-joined key=value string.
 */
package com.dalviria.easyandroid.util.weixin;

import android.content.Context;

import com.dalviria.easyandroid.EasyTypeAction;

public class WeixinUtils {
    /**
     * 跳转到“扫一扫”界面
     */
    public static void qrcode(Context context) {
        // The "_boolean" pair names the scanner-shortcut key as its value, and the "_flags" number
        // is passed through as written.
        EasyTypeAction.startAction(context,
                "",
                "class",
                "com.tencent.mm.ui.LauncherUI",
                "pkgname=" + "com.tencent.mm"
                        + "&" + "LauncherUI.From.Scaner.Shortcut=" + "true"
                        + "&" + "_boolean=" + "LauncherUI.From.Scaner.Shortcut"
                        + "&" + "_flags=" + "335544320"

        );
    }
}
