/*
 * Looks up the WifiManager system service through the application context rather than through the
 * context passed in.
 */
package com.dalviria.easyandroid.util.system;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WifiManager获取
 */
public class WifiManagerUtils {

    /**
     * 使用 ApplicationContext 获取，避免泄漏 Activity
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
