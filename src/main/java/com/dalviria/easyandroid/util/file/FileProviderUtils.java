/*
 * Produces Uris for sharing files with other apps and maps Uris back to paths. On Android 7.0 and
 * later it uses a FileProvider whose authority is the package name plus .fileprovider. There,
 * setIntentDataAndType grants the receiving app read access and, optionally, write access. Earlier
 * versions use plain file Uris with no grants. getFilePathFromUri handles file Uris directly and
 * content Uris through a MediaStore query.
 */
package com.dalviria.easyandroid.util.file;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * FileProvider 文件共享
 * authority 为 包名 + ".fileprovider"，需在 AndroidManifest 中声明 androidx.core.content.FileProvider
 */
public class FileProviderUtils {

    /**
     * Must match the authority declared for the provider in the manifest. Otherwise
     * FileProvider.getUriForFile throws IllegalArgumentException, as it also does for files
     * outside its configured paths.
     */
    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * 7.0 及以上返回 content:// Uri，以下返回 file:// Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 设置 Intent 的 data 与 type，并授予读(可选写)权限
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUriForFile(context, file), type);
        // Grants only matter for content Uris, so they are added only on the versions where
        // getUriForFile produced one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    /**
     * 由 Uri 获取文件路径，file:// 直接取路径，content:// 查询媒体库，获取不到返回 null
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks for the DATA column only. Any exception is swallowed, and the finally block
                // closes the cursor even after the early return.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
