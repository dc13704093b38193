package com.dalviria.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ToastUtils;

public class MapUtils {
    /**
     * 跳转到地图工具
     *
     * @param context     上下文
     * @param destination 目的地名称
     * @param latitude    目的地纬度
     * @param longitude   目的地经度
     * @param mode        驾车模式，0=驾车，1=公交，2=步行，3=骑行
     */
    public static void goToMapApp(Context context, String destination, double latitude, double longitude, int mode) {
        // Tries installed map apps in a fixed priority order; only the first match is launched.
        // Exceptions, such as a missing handler activity, show the no-map-app tip.
        try {
            if (AppUtils.hasInstall(context, "com.google.android.apps.maps")) {
                goToGoogleMapApp(context, destination, latitude, longitude, mode);
            } else if (AppUtils.hasInstall(context, "com.autonavi.minimap")) {
                goToAutonaviMapApp(context, destination, latitude, longitude, mode);
            } else if (AppUtils.hasInstall(context, "com.tencent.map")) {
                gotoTencentMapApp(context, destination, latitude, longitude, mode);
            } else if (AppUtils.hasInstall(context, "com.baidu.BaiduMap")) {
                goToBaiduMapApp(context, destination, latitude, longitude, mode);
            } else {
                ToastUtils.show(context, R.string.tips_no_map_app);
            }
        } catch (Exception e) {
            ToastUtils.show(context, R.string.tips_no_map_app);
        }
    }


    /**
     * 跳转谷歌地图工具
     *
     * @param context     上下文
     * @param destination 目地地名称
     * @param latitude    目地地纬度
     * @param longitude   目地地经度
     * @param mode        驾车模式，0=驾车，1=公交，2=步行，3=骑行
     */
    public static void goToGoogleMapApp(Context context, String destination, double latitude, double longitude, int mode) {
        // Mode 1 (transit) appends nothing, so the URI ends with an empty "mode=".
        String strModel = "mode=";
        if (mode == 0) {
            strModel = strModel + "d";
        }

        if (mode == 2) {
            strModel = strModel + "w";
        }
        if (mode == 3) {
            strModel = strModel + "b";
        }
        // Coordinates use Java's default double formatting, for example 39.9 becomes "39.9". The
        // destination name is not used here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&" + strModel)));
    }

    /**
     * 跳转高德地图工具
     *
     * @param context     上下文
     * @param destination 目地地名称
     * @param latitude    目地地纬度
     * @param longitude   目地地经度
     * @param mode        驾车模式，0=驾车，1=公交，2=步行，3=骑行
     */
    public static void goToAutonaviMapApp(Context context, String destination, double latitude, double longitude, int mode) {
        // The mode number is passed through unchanged as the t parameter, and the destination name
        // is URI-encoded before being concatenated in.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?dname=" + Uri.encode(destination) + "&dlat=" + latitude + "&dlon=" + longitude + "&t=" + mode)));
    }

    /**
     * 跳转腾讯地图工具
     *
     * @param context     上下文
     * @param destination 目地地名称
     * @param latitude    目地地纬度
     * @param longitude   目地地经度
     * @param model       驾车模式，0=驾车，1=公交，2=步行，3=骑行
     */
    public static void gotoTencentMapApp(Context context, String destination, double latitude, double longitude, int model) {
        // Any value outside 0 to 3 leaves an empty "type=".
        String strModel = "type=";
        if (model == 0) {
            strModel = strModel + "drive";
        }

        if (model == 1) {
            strModel = strModel + "bus";
        }

        if (model == 2) {
            strModel = strModel + "walk";
        }
        if (model == 3) {
            strModel = strModel + "bike";
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?to=" + Uri.encode(destination) + "&tocoord=" + latitude + "," + longitude + "&" + strModel)));
    }

    /**
     * 跳转百度地图工具
     *
     * @param context     上下文
     * @param destination 目地地名称
     * @param latitude    目地地纬度
     * @param longitude   目地地经度
     * @param model       驾车模式，0=驾车，1=公交，2=步行，3=骑行
     */
    public static void goToBaiduMapApp(Context context, String destination, double latitude, double longitude, int model) {
        String strModel = "mode=";
        if (model == 0) {
            strModel = strModel + "driving";
        }

        if (model == 1) {
            strModel = strModel + "transit";
        }

        if (model == 2) {
            strModel = strModel + "walking";
        }

        if (model == 3) {
            strModel = strModel + "riding";
        }

        // This app takes different coordinates, so the input pair is converted first. des[0] is
        // latitude and des[1] is longitude.
        double[] des = gcj02ToBd09(latitude, longitude);

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=" + des[0] + "," + des[1] + "&" + strModel)));
    }

    /**
     * 从高德经纬度转换到百度经纬度
     *
     * @param lat 高德纬度
     * @param lon 高德经度
     * @return 百度经纬度
     */
    private static double[] gcj02ToBd09(double lat, double lon) {
        // Applies a polar transform to (lon, lat), then offsets the result. Worked example: (0, 0)
        // gives theta = 0.000003 and z = 0, so the result is latitude 0.006, longitude 0.0065.
        double x_pi = Math.PI;
        double x = lon;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double[] geoPoint = new double[2];
        geoPoint[1] = z * Math.cos(theta) + 0.0065;
        geoPoint[0] = z * Math.sin(theta) + 0.006;
        return geoPoint;
    }
}
