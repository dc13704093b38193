package com.dalviria.easyandroid.util.file;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.encryption.MD5Utils;

import java.io.File;

/**
 * Static helper for cache paths and time-limited text caches. Each cache file is named by the MD5
 * of its key.
 */
public class CacheUtils {
    private static String CACHE_DIR = "";
    /**
     * Seconds, not milliseconds: 10 * 60 = 600 s. readUrlCache multiplies by 1000 before comparing
     * against file ages.
     */
    private static int CACHE_TIME = 10 * 60;// 缓存时间
    /**
     * 1 * 24 * 60 * 60 = 86400 seconds. clearCache deletes only files last modified longer ago
     * than this.
     */
    private static int EXPIRY_TIME = 1 * 24 * 60 * 60;// 清除过期时间，1天前的所有文件

    /**
     * 设置缓存目录
     *
     * @param context 上下文
     * @param dir     缓存地址
     */
    public static void setCacheDir(Context context, String dir) {
        // An empty dir makes the next getCacheDir call fall back to the external package path.
        CACHE_DIR = dir;
    }

    /**
     * 获取缓存地址
     *
     * @param context 上下文
     * @return 缓存地址
     */
    public static String getCacheDir(Context context) {
        if (TextUtils.isEmpty(CACHE_DIR)) {
            CACHE_DIR = FileUtils.getExternalPackagePath(context);
        }
        // Runs on every call, so the root is recreated even after clearCache removes it. Nothing
        // is created without write permission.
        FileUtils.mkDirs(context, new File(CACHE_DIR));
        return CACHE_DIR;
    }

    /**
     * 返回类似data的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheDataDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + "data");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 返回类似tmp的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheTmpDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + "tmp");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 返回类似file的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheFileDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + "file");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 返回类似apk的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheApkDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + "apk");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 返回类似img的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheImgDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + "img");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 返回类似.img的目录地址
     *
     * @param context 上下文
     */
    public static String getCacheImgHideDir(Context context) {
        File file = new File(getCacheDir(context) + File.separator + ".img");
        FileUtils.mkDirs(context, file);
        return file.getAbsolutePath();
    }

    /**
     * 读取URL缓存中的内容
     *
     * @param context 上下文
     * @param key     键值，默认适用URLKey
     */
    public static String readUrlCache(Context context, String key) {
        return readUrlCache(context, getCacheDataDir(context), key, CACHE_TIME);
    }

    /**
     * 读取URL缓存中的内容
     *
     * @param context   上下文
     * @param key       键值，默认适用URLKey
     * @param cacheTime 缓存时间
     */
    public static String readUrlCache(Context context, String key, int cacheTime) {
        return readUrlCache(context, getCacheDataDir(context), key, cacheTime);
    }

    /**
     * 读取URL缓存中的内容
     *
     * @param context   上下文
     * @param dir       缓存地址
     * @param key       键值，默认适用URLKey
     * @param cacheTime 缓存时间
     */
    public static String readUrlCache(Context context, String dir, String key, int cacheTime) {
        String result = null;
        if (key != null) {
            // A cacheTime of zero or less turns reading off. It returns null and leaves the file
            // alone.
            if (cacheTime > 0) {
                // Hashing the key gives one flat file name even when the key holds slashes, as a
                // URL does.
                File file = new File(dir + File.separator + getCacheEnCodeString(key));
                //文件存在，才去读取数据
                if (file.exists() && file.isFile()) {
                    // This age is negative when lastModified lies in the future. Such a file fails
                    // the check below and is deleted.
                    long metTime = System.currentTimeMillis() - file.lastModified();
                    // The 1000L keeps the product in long. For example, 3,000,000 s * 1000 would
                    // overflow an int.
                    if (metTime >= 0 && metTime <= cacheTime * 1000L) {
                        result = FileUtils.readTextFile(context, file);
                    } else {
                        // An expiry of -1 deletes the file whatever its age.
                        FileUtils.deleteDirAndFiles(context, file, -1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 写入缓存，实际使用key值作为文件名生成文件
     *
     * @param context 上下文
     * @param key     文件key，默认适用URLKey
     * @param data    缓存文件数据
     */
    public static void writeUrlCache(Context context, String key, String data) {
        writeUrlCache(context, getCacheDataDir(context), key, data);
    }

    /**
     * 写入缓存，实际使用key值作为文件名生成文件
     *
     * @param context 上下文
     * @param dir     缓存文件目录
     * @param key     文件key，默认适用URLKey
     * @param data    缓存文件数据
     */
    public static void writeUrlCache(Context context, String dir, String key, String data) {
        // Empty data is not written, because writeTextFile refuses it. A null key gives the file
        // name "null".
        FileUtils.writeTextFile(context, data, new File(dir + File.separator + getCacheEnCodeString(key)));
    }

    /**
     * 生成密文
     *
     * @param data 密文原文
     */
    public static String getCacheEnCodeString(String data) {
        if (data != null) {
            return MD5Utils.md5(data);
        }
        return null;
    }

    /**
     * 清除默认缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // Walks the whole cache root, not just "data". Directories go only once they are empty.
        clearCache(context, getCacheDir(context), EXPIRY_TIME);
    }

    /**
     * 清除默认缓存
     *
     * @param context    上下文
     * @param expiryTime 过期时间
     */
    public static void clearCache(Context context, int expiryTime) {
        clearCache(context, getCacheDir(context), expiryTime);
    }

    /**
     * 清除指定目录缓存
     *
     * @param context    上下文
     * @param dir        缓存地址
     * @param expiryTime 过期时间
     */
    public static void clearCache(Context context, String dir, int expiryTime) {
        FileUtils.deleteDirAndFiles(context, new File(dir), expiryTime);
    }

}
