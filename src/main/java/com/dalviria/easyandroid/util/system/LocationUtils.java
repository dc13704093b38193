/*
 * Wraps LocationManager for the GPS and network providers: it checks whether each provider exists
 * or is enabled, reads last known fixes, and registers listeners for updates. getLocation prefers
 * GPS and falls back to network, in both one-shot and listener form. Reads and registrations pass
 * both location permissions to EasyPermission.hasPermissions. When that returns false they do
 * nothing, or return null, without any error. Listeners registered here stay active until
 * removeUpdates is called with the same listener.
 */
package com.dalviria.easyandroid.util.system;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.dalviria.easyandroid.easypermission.EasyPermission;

import java.util.List;

public class LocationUtils {
    /**
     * 打开位置设置界面
     *
     * @param context 上下文
     */
    public static void openLocationSetting(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the settings screen.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 移除定位请求
     *
     * @param context  上下文
     * @param listener 定位接收器
     */
    public static void removeUpdates(Context context, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Cancels every registration for this listener, whichever provider getGPSLocation or
        // getNetworkLocation used.
        locationManager.removeUpdates(listener);
    }

    /**
     * 定位是否可用
     *
     * @param context 上下文
     * @return true表示定位可用
     */
    public static boolean isLocationEnable(Context context) {
        // True when either provider is switched on; it says nothing about permissions or whether a
        // fix exists.
        return isGPSLocationEnable(context) || isNetworkLocationEnable(context);
    }

    /**
     * 获取定位，优先使用GPS
     *
     * @param context 上下文
     * @return 定位结果
     */
    public static Location getLocation(Context context) {
        if (isGPSLocationEnable(context)) {
            Location location = getGPSLocation(context);
            // GPS is enabled but has no cached fix: if network is also enabled its fix is tried,
            // otherwise null is returned. So null can mean GPS on without a fix, no permission, or
            // both providers off.
            if (location != null || !isNetworkLocationEnable(context)) {
                return location;
            }
            return getNetworkLocation(context);
        } else if (isNetworkLocationEnable(context)) {
            return getNetworkLocation(context);
        } else {
            return null;
        }
    }

    /**
     * 请求定位信息，优先使用GPS
     *
     * @param context  上下文
     * @param minTime  最小更新时间，单位毫秒
     * @param minMetre 最小更新距离，单位米
     * @param listener 定位接收器
     */
    public static void getLocation(Context context, long minTime, float minMetre, LocationListener listener) {
        // Only one provider is registered, GPS when enabled and otherwise network; with both off
        // the listener is never called.
        if (isGPSLocationEnable(context)) {
            getGPSLocation(context, minTime, minMetre, listener);
        } else if (isNetworkLocationEnable(context)) {
            getNetworkLocation(context, minTime, minMetre, listener);
        }
    }

    /**
     * 有GPS位置服务提供者
     *
     * @param context 上下文
     * @return true表示有GPS位置服务提供者
     */
    public static boolean hasGPSLocationProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Lists providers present on the device whether or not the user has turned them on;
        // isGPSLocationEnable checks the enabled state instead.
        return providers != null &&
                providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS定位是否可用
     *
     * @param context 上下文
     * @return GPS定位可用返回true
     */
    public static boolean isGPSLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取GPS定位信息
     *
     * @param context 上下文
     * @return GPS定位信息
     */
    public static Location getGPSLocation(Context context) {
        Location location = null;
        if (EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Returns the cached fix only, which may be old or null; no new fix is requested.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    /**
     * 获取GPS定位
     *
     * @param context  上下文
     * @param minTime  最小更新时间，单位毫秒
     * @param minMetre 最小更新距离，单位米
     * @param listener 定位接收器
     */
    public static void getGPSLocation(Context context, long minTime, float minMetre, LocationListener listener) {
        if (EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // requestLocationUpdates without a Looper argument delivers on the calling thread's
            // Looper, so this must run on a thread that has one, such as the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minMetre, listener);
            // The cached fix is pushed to the listener right after registering, so the caller gets
            // a value without waiting for the first update.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null && listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }

    public static boolean hasNetworkLocationProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        return providers != null &&
                providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 网络定位是否可用
     *
     * @param context 上下文
     * @return 网络定位可用返回true
     */
    public static boolean isNetworkLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 获取网络定位信息
     *
     * @param context 上下文
     * @return 网络定位信息
     */
    public static Location getNetworkLocation(Context context) {
        Location location = null;
        if (EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * 请求网络定位信息
     *
     * @param context  上下文
     * @param minTime  最小更新时间，单位毫秒
     * @param minMetre 最小更新距离，单位米
     * @param listener 定位接收器
     */
    public static void getNetworkLocation(Context context, long minTime, float minMetre, LocationListener listener) {
        if (EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Mirrors the GPS version: register first, then hand any cached network fix to the
            // listener at once.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minMetre, listener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null && listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }
}
