/*
 * Wraps the analytics and push SDK's MobclickAgent and UMConfigure calls behind static helpers.
 * initAppAgent sets logging and process events before calling UMConfigure.init with the meta-data
 * secret, then applies page-collection and device-check settings. getDeviceInfo separately builds
 * a small JSON string of device identifiers.
 */
package com.dalviria.easyandroid.util.umeng;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.WifiManagerUtils;

import org.json.JSONObject;

public class AppAgentUtils {

    public static void initAppAgent(Context context) {
        // 是否输出调试日志
        UMConfigure.setLogEnabled(TextUtils.equals(PreferencesUtils.get(context, "umeng_debug", "0"), "1"));

        UMConfigure.setProcessEvent(true);

        // 初始化，设备类型为手机，Push密钥从meta-data读取
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, PackageManagerUtils.getMetaDataValue(context, "UMENG_MESSAGE_SECRET"));

        // 页面采集模式：自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // google渠道不检测设备
        if ("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL"))) {
            // The channel check is case-insensitive, so a channel of "Google" also turns device
            // checking off.
            MobclickAgent.setCheckDevice(false);
        }

    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onProfileSignIn(String puid) {
        MobclickAgent.onProfileSignIn(puid);
    }

    public static void onProfileSignIn(String provider, String puid) {
        MobclickAgent.onProfileSignIn(provider, puid);
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    public static void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    /**
     * 获取设备信息
     * mac地址、设备id
     */
    public static String getDeviceInfo(Context context) {
        // Returns a JSON string with a "mac" key always set to "" and a "device_id" key. Any
        // exception while building it is logged, and the method returns null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = "";
            // The telephony device id is read only when READ_PHONE_STATE is granted. A
            // SecurityException there is logged rather than thrown, leaving the id empty.
            if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    device_id = tm.getDeviceId();
                } catch (SecurityException e) {
                    LogUtils.e(e, e.getMessage());
                }
            }

            if (NetworkUtils.isWifiConnected(context)) {
                WifiManager wifi = WifiManagerUtils.getWifiManager(context);
                WifiInfo info = wifi.getConnectionInfo();
                info.getMacAddress();
            }
            json.put("mac", "");//mac地址
            // When the telephony id is null or empty, the Settings.Secure ANDROID_ID is used
            // instead.
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);//设备id

            return json.toString();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }
}
