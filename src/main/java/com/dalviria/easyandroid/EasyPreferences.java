// Stand-in written from the callers in this tree for the library's missing app settings class.
package com.dalviria.easyandroid;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;

/**
 * 应用的公共配置
 */
public class EasyPreferences {

    /**
     * 服务器地址, 优先使用配置 server_url, 否则使用字符串资源 server_url
     */
    public static String getServerUrl(Context context) {
        String serverUrl = PreferencesUtils.get(context, "server_url", "");
        return TextUtils.isEmpty(serverUrl) ? context.getString(R.string.server_url) : serverUrl;
    }

    /**
     * 是否处于应用市场审核模式, 配置 store_verify 为 "1" 时是
     */
    public static boolean isStoreVerify(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "store_verify"), "1");
    }

    /**
     * 是否显示广告, 配置 show_ad 为 "1" 时显示
     */
    public static boolean isShowAD(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "show_ad"), "1");
    }
}
