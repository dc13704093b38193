/*
 * Collects device identifiers through system services and falls back between them: getDeviceId
 * tries the telephony ID, then the Wi-Fi MAC address, then ANDROID_ID, and isEmulaor reuses that
 * result together with the local IP address. Every getter catches exceptions and returns ""
 * instead of throwing. The telephony calls run only when EasyPermission reports READ_PHONE_STATE
 * as granted.
 */
package com.dalviria.easyandroid.util.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalviria.easyandroid.easypermission.EasyPermission;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {
    /**
     * 获取设备ID
     *
     * @param context 设备上下文
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
        String deviceIMEI = "";

        try {
            // A case-insensitive substring match of "sdk", "generic" or "android" against product,
            // model or brand sets the zero-filled ID string that isEmulaor compares against.
            if (Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("android") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("android") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("android")) {
                deviceIMEI = "000000000000000";
            }

            // When the permission is granted, the telephony result overwrites that value, even
            // with null; an exception here keeps whatever value was already set.
            if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceIMEI = manager.getDeviceId();
            }
        } catch (Exception e) {

        }

        // Each fallback runs only when the previous step left null or "", so the order is
        // telephony, then MAC, then ANDROID_ID.
        if (TextUtils.isEmpty(deviceIMEI)) {
            deviceIMEI = getMacAddress(context);
        }

        if (TextUtils.isEmpty(deviceIMEI)) {
            deviceIMEI = getAndroidId(context);
        }

        return deviceIMEI;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiInfo wifiInfo = WifiManagerUtils.getWifiManager(context).getConnectionInfo();
            return wifiInfo != null ? wifiInfo.getMacAddress() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSubscriberId();
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEmulaor(Context context) {
        String deviceId = getDeviceId(context);

        // An empty ID or the zero-filled string from getDeviceId counts as an emulator; otherwise
        // the answer depends only on the local IP address starting with "10.0.".
        if (TextUtils.isEmpty(deviceId) || "000000000000000".equals(deviceId)) {
            return true;
        } else {
            String address = IpAddressUtils.getLocalIpAddress();
            return address.startsWith("10.0.");
        }
    }

    public static String getAndroidOsSystemProperties(String propertyName) {
        String ret = "";
        try {
            // android.os.SystemProperties is not part of the public SDK, so it is reached by
            // reflection; any failure or a null result returns "".
            @SuppressLint("PrivateApi")
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            Object object = get.invoke(null, propertyName);
            if (object != null) {
                return (String) object;
            }
        } catch (Exception e) {

        }
        return ret;
    }
}
