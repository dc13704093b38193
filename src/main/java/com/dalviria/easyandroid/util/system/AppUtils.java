/*
 * Queries the package manager about apps: whether a package is debuggable, whether this app may
 * request package installs, and whether a package has a launch intent. Failed lookups give false,
 * except in canRequestPackageInstalls, which falls back to true.
 */
package com.dalviria.easyandroid.util.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class AppUtils {
    public static boolean isAppInDebug(Context context) {
        return isAppInDebug(context, context.getPackageName());
    }

    public static boolean isAppInDebug(Context context, String packageName) {
        // Any failure, including an unknown package name, yields false instead of an exception.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canRequestPackageInstalls(Context context) {
        // Before O there is no per-app install permission, so the answer is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            PackageInfo packageInfo = PackageManagerUtils.getPackageInfo(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if(packageInfo != null && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0){
                boolean needCheckInstallPackage = false;
                for(String permission : packageInfo.requestedPermissions){
                    if(TextUtils.equals(permission, Manifest.permission.REQUEST_INSTALL_PACKAGES)){
                        needCheckInstallPackage = true;
                        break;
                    }
                }
                // The system is asked only when the manifest requests REQUEST_INSTALL_PACKAGES; an
                // app that never requested it, or whose package info is unavailable, gets true.
                return !needCheckInstallPackage || context.getPackageManager().canRequestPackageInstalls();
            }

            return true;
        }
    }

    public static boolean hasInstall(Context context, String packageName){
        // Relies on a launch intent, so an installed package without a launcher activity reports
        // false.
        return context != null &&
                !TextUtils.isEmpty(packageName) &&
                context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
