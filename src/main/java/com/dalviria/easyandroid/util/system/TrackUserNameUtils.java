/*
 * Opens the installed APK of the given package as a zip archive and returns its archive comment,
 * trimmed, so a value written into the package comment can be read at runtime.
 */
package com.dalviria.easyandroid.util.system;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 读取安装包中的推广用户名
 */
public class TrackUserNameUtils {

    /**
     * 推广用户名写在安装包(zip)的注释中，没有时返回""
     */
    public static String readTrackUserName(Context context, String packageName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            String comment = zipFile.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        } finally {
            // Closing runs on every path, and a failure while closing is ignored so it cannot
            // replace the value already being returned.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
