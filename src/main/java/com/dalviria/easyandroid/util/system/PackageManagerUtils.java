/*
 * Thin wrappers over PackageManager lookups that turn NameNotFoundException into null or a default
 * instead of throwing. The overloads without a package name target the calling app's own package
 * with GET_CONFIGURATIONS. The component lookups build a ComponentName from the context, so they
 * search only the context's own package. getMetaData and getMetaDataValue chain on
 * getApplicationInfo to read manifest meta-data as strings.
 */
package com.dalviria.easyandroid.util.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

public class PackageManagerUtils {
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static long getVersionCode(Context context){
        return getVersionCode(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * Returns 0 when the package is not found, which callers must not confuse with a real version.
     */
    public static long getVersionCode(Context context, String packageName, int flags){
        PackageInfo info = getPackageInfo(context, packageName, flags);
        if(info != null){
            // From P the long version code is read, which also carries versionCodeMajor in its
            // upper bits; earlier releases only have the int versionCode field.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                return info.getLongVersionCode();
            }else{
                return info.versionCode;
            }
        }else{
            return 0;
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            // Only NameNotFoundException is caught; other runtime failures still propagate.
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        return getApplicationInfo(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ActivityInfo getActivityInfo(Context context, String className) {
        return getActivityInfo(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    public static ActivityInfo getActivityInfo(Context context, String className, int flags) {
        try {
            // ComponentName(context, className) uses the context's package name, so a class from
            // another app is not found and null is returned.
            return context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ServiceInfo getServiceInfo(Context context, String className) {
        return getServiceInfo(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    public static ServiceInfo getServiceInfo(Context context, String className, int flags) {
        try {
            return context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ActivityInfo getReceiverInfo(Context context, String className) {
        return getReceiverInfo(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    public static ActivityInfo getReceiverInfo(Context context, String className, int flags) {
        // PackageManager describes receivers with ActivityInfo, hence the return type.
        try {
            return context.getPackageManager()
                    .getReceiverInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bundle getMetaData(Context context) {
        Bundle metaData = null;
        // GET_META_DATA is required; without it ApplicationInfo.metaData is left unfilled.
        ApplicationInfo applicationInfo = getApplicationInfo(context, context.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null) {
            metaData = applicationInfo.metaData;
        } else {
            // A failed lookup gives an empty Bundle, but an app with no meta-data entries can
            // still get null from the branch above, so callers must null-check.
            metaData = new Bundle();
        }
        return metaData;
    }

    public static String getMetaDataValue(Context context, String key) {
        String metaDataValue = "";
        Bundle metaData = getMetaData(context);
        if (metaData != null && metaData.containsKey(key)) {
            // Appending "" turns any meta-data type into a string, so an integer 5 becomes "5" and
            // a boolean true becomes "true"; a missing key gives "".
            metaDataValue = metaData.get(key) + "";
        }
        return metaDataValue;
    }
}
