/*
 * Static helpers for text files, bundled assets, recursive deletion by age, directory creation,
 * storage-size queries, size formatting and opening a file with a view intent. Reading, writing,
 * deleting and directory creation first check WRITE_EXTERNAL_STORAGE through EasyPermission;
 * without it they return null or false, or do nothing. Text is handled line by line and
 * LINE_SEPARATOR is re-added after each line. Both asset readers call isAssetsFileExists before
 * opening anything. No mutable state is shared, so the methods can be called in any order.
 */
package com.dalviria.easyandroid.util.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * Appended after every line read, so non-empty results always end with it even when the source
     * file did not; an empty file yields "".
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 读取文本文件数据
     *
     * @param context 上下文
     * @param file    需要读取的文件
     * @return 读取到的文件数据
     */
    public static String readTextFile(Context context, File file) {
        // Returns null when the permission is missing, the file is null or absent, or an
        // IOException occurs.
        if (EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && file != null) {
            try {
                if (file.exists()) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader in = null;
                    FileInputStream fis = null;
                    try {
                        // No charset is passed, so bytes are decoded with the platform default
                        // charset, unlike readAssetsFile which forces UTF-8.
                        fis = new FileInputStream(file);
                        in = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        // readLine strips "\n" or "\r\n"; a file holding "a\r\nb" therefore comes
                        // back as "a" + separator + "b" + separator.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                            sb.append(FileUtils.LINE_SEPARATOR);
                        }
                    } finally {
                        // The reader is closed before the underlying stream it wraps; both are
                        // closed even when reading throws.
                        if (in != null) {
                            in.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    }
                    return sb.toString();
                }
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        return null;
    }

    /**
     * 写入文本数据到文件
     *
     * @param context       上下文
     * @param fileTextValue 需要写入的文本数据
     * @param file          需要写入的文件
     * @return 是否写入成功
     */
    public static boolean writeTextFile(Context context, String fileTextValue, File file) {
        try {
            // Null or empty text returns false, so this method can never truncate an existing file
            // to zero length.
            if (!EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || file == null || TextUtils.isEmpty(fileTextValue)) {
                return false;
            }
            // Missing parent folders are created first; mkDirs is itself permission-gated.
            if (!file.exists()) {
                mkDirs(context, file.getParentFile());
                file.createNewFile();
            }
            FileWriter out = null;
            try {
                // FileWriter without the append flag replaces any previous contents.
                out = new FileWriter(file);
                out.write(fileTextValue);
                // The return value is decided before the finally block runs; if close then throws,
                // the outer catch logs it and false is returned.
                return true;
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
        }
        return false;
    }

    /**
     * 判断assets目录下是否存在某文件
     *
     * @param context   上下文
     * @param assetFile assets目录下的文件名称
     * @return 是否存在文件
     */
    public static boolean isAssetsFileExists(Context context, String assetFile) {
        // A slash after the first character splits the path, e.g. "web/index.html" gives directory
        // "web" and name "index.html". A leading "/x" matches neither branch and yields false.
        if (!TextUtils.isEmpty(assetFile) && assetFile.indexOf("/") > 0) {
            String assetDir = assetFile.substring(0, assetFile.lastIndexOf("/"));
            String fileName = assetFile.substring(assetFile.lastIndexOf("/") + 1);
            try {
                String[] fileArray = context.getAssets().list(assetDir);
                for (int i = 0; fileArray != null && i < fileArray.length; i++) {
                    // Only the requested name is trimmed; the listed entry names are compared as
                    // returned.
                    if (fileArray[i].equals(fileName.trim())) {
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        // Names without any slash are looked up in the assets root, listed via "".
        if (!TextUtils.isEmpty(assetFile) && !assetFile.contains("/")) {
            try {
                String[] fileArray = context.getAssets().list("");
                for (int i = 0; fileArray != null && i < fileArray.length; i++) {
                    if (fileArray[i].equals(assetFile.trim())) {
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }

        }
        // Reached when the name is empty, starts with a slash, is not listed, or listing failed.
        return false;
    }

    /**
     * 从assets目录读取文件文本
     *
     * @param context   上下文
     * @param assetFile assets目录下的文件名称
     * @return 文件文本数据
     */
    public static String readAssetsFile(Context context, String assetFile) {
        // Returns "" rather than null when the asset is missing or reading fails, so callers
        // cannot tell these apart from an empty asset.
        StringBuilder sb = new StringBuilder();
        if (isAssetsFileExists(context, assetFile)) {
            try {
                InputStream is = null;
                BufferedReader br =null;
                try {
                    is = context.getAssets().open(assetFile);
                    // UTF-8 is forced here so asset text decodes the same on every device.
                    br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append(FileUtils.LINE_SEPARATOR);
                    }
                } catch (IOException e) {
                    LogUtils.e(e, e.getMessage());
                }finally {
                    if (br !=null){
                        br.close();
                    }
                    if (is !=null){
                        is.close();
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * 复制apk中assets目录的文件到sd卡指定位置
     *
     * @param context   上下文
     * @param assetFile assets目录下的文件名称
     * @param copyPath  复制到的sd卡目录
     * @return 是否复制成功
     */
    public static boolean copyAssetsFile(Context context, String assetFile, String copyPath) {
        // Copying is text-based and line by line: line endings become the platform separator and a
        // trailing separator is always written.
        if (isAssetsFileExists(context, assetFile)) {
            try {
                InputStream is =null;
                BufferedReader br =null;
                FileWriter fw=null;
                try {
                    // copyPath is the full destination file path, not a folder; its parent folders
                    // are created if needed.
                    File file = new File(copyPath);//目的文件
                    if (!file.exists()) {
                        mkDirs(context, file.getParentFile());
                        file.createNewFile();
                    }
                    is = context.getAssets().open(assetFile);
                    // No charset here, so the platform default is used for decoding, unlike
                    // readAssetsFile.
                    br = new BufferedReader(new InputStreamReader(is));//原文件
                    fw = new FileWriter(file);
                    String line;
                    while ((line = br.readLine()) != null) {
                        fw.write(line + FileUtils.LINE_SEPARATOR);
                    }
                    // Streams are closed explicitly so that a failure while flushing is caught
                    // before true is returned; the finally block closes them again on the error
                    // path.
                    fw.flush();
                    fw.close();
                    br.close();
                    is.close();
                    return true;
                } catch (IOException e) {
                    LogUtils.e(e, e.getMessage());
                }finally {
                    if (fw !=null){
                        fw.close();
                    }
                    if (br !=null){
                        br.close();
                    }
                    if (is !=null){
                        is.close();
                    }
                }

            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 删除文件或文件夹
     *
     * @param path       文件夹或文件路径
     * @param expiryTime 过期时间，小于等于0表示忽略时间
     */
    public static void deleteDirAndFiles(Context context, File path, int expiryTime) {
        // Without the storage permission or with a null path, nothing is deleted and no error is
        // reported.
        if (EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && path != null) {
            try {
                // Children are handled first because File.delete only removes empty directories;
                // if expiry keeps some files, the directory survives.
                if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        deleteDirAndFiles(context, files[i], expiryTime);
                    }
                    //目录遍历删除完之后删除该目录
                    path.delete();
                } else if (path.isFile()) {
                    // expiryTime is in seconds; zero or negative deletes every file. With 86400
                    // (one day), a file is deleted only if its last modification is more than
                    // 86,400,000 ms ago.
                    if (expiryTime <= 0 || (expiryTime > 0 && (System.currentTimeMillis() - path.lastModified()) > (expiryTime * 1000L))) {
                        LogUtils.e("delete file " + path.getAbsolutePath());
                        path.delete();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * 根据path创建文件夹
     *
     * @param context 上下文
     * @param path    文件夹地址
     */
    public static void mkDirs(Context context, File path) {
        // Recursion walks up to the first existing ancestor, so missing parents are created from
        // the top down.
        if (EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && path != null) {
            if (!path.getParentFile().exists()) {
                mkDirs(context, path.getParentFile());
            }
            if (!path.exists()) {
                path.mkdirs();
            }
        }
    }

    /**
     * SD卡是否可用
     *
     * @return whether SD card can be used
     */
    public static boolean isExternalStorageMounted() {
        // Android系统提供了方法，用来判断外部存储是否可用
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取SD卡指定类型的存储空间大小
     *
     * @param storageType 存储类型，0为总空间，其他为可用空间
     */
    public static long getExternalStorageSize(int storageType) {

        // Sizes are in bytes and stay 0 when the root is missing or StatFs fails.
        long size = 0;
        File rootFile = Environment.getExternalStorageDirectory();
        if (rootFile.exists()) {
            try {
                StatFs statFs = new StatFs(rootFile.getAbsolutePath());
                // Total size is block size times block count, e.g. 4096 × 1,000,000 =
                // 4,096,000,000 bytes; any non-zero storageType uses available blocks instead.
                long blockSize = statFs.getBlockSize();
                if (storageType == 0) {
                    long blockCount = statFs.getBlockCount();
                    size = blockSize * blockCount;
                } else {
                    long availCount = statFs.getAvailableBlocks();
                    size = blockSize * availCount;
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        return size;

    }

    /**
     * 获取系统指定类型的存储空间大小
     *
     * @param storageType 存储类型，0为总空间，其他为可用空间
     */
    public static long getSystemSize(int storageType) {

        long size = 0;
        // Same calculation as getExternalStorageSize, but for the system root directory.
        File rootFile = Environment.getRootDirectory();
        if (rootFile.exists()) {
            try {
                StatFs statFs = new StatFs(rootFile.getAbsolutePath());
                long blockSize = statFs.getBlockSize();
                if (storageType == 0) {
                    long blockCount = statFs.getBlockCount();
                    size = blockSize * blockCount;
                } else {
                    long availCount = statFs.getAvailableBlocks();
                    size = blockSize * availCount;
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
        return size;

    }

    /**
     * 获取目录文件大小
     */
    public static long getFileDirSize(File dir) {
        // Null or missing paths give 0; a plain file gives its own length.
        long dirSize = 0;
        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                dirSize = dir.length();
            } else {
                File[] files = null;
                try {
                    // If listFiles returns null the loop throws, which is caught and logs; the
                    // size summed so far is returned.
                    files = dir.listFiles();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            dirSize += getFileDirSize(file);
                        } else {
                            dirSize += file.length();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e, e.getMessage());
                }
            }
        }
        return dirSize;
    }

    /**
     * 返回文件大小的易读形式
     */
    public static String getFileSizeDesc(long fileS) {
        // The value is truncated, not rounded, to two decimals by cutting the decimal string: 1500
        // bytes gives 1.4648438, so "1.46KB"; 1536 gives "1.5" padded to "1.5000", then "1.50KB".
        String fileSizeString = "";
        if (fileS >= 1024 * 1024 * 1024) {
            float fileSize = (fileS / (1024.0f * 1024.0f * 1024.0f));
            String fileSizeStringA = String.valueOf(fileSize);
            int posA = fileSizeStringA.indexOf(".");
            fileSizeString = (fileSizeStringA + "000").substring(0, posA + 3) + "GB";
        } else if (fileS >= 1024 * 1024) {
            float fileSize = (fileS / (1024.0f * 1024.0f));
            String fileSizeStringA = String.valueOf(fileSize);
            int posA = fileSizeStringA.indexOf(".");
            fileSizeString = (fileSizeStringA + "000").substring(0, posA + 3) + "MB";
        } else if (fileS >= 1024) {
            float fileSize = (fileS / (1024.0f));
            String fileSizeStringA = String.valueOf(fileSize);
            int posA = fileSizeStringA.indexOf(".");
            fileSizeString = (fileSizeStringA + "000").substring(0, posA + 3) + "KB";
        } else if (fileS < 1024) {
            // Values below 1024, including negative ones, are shown as whole bytes with a "B"
            // suffix.
            fileSizeString = fileS + "B";
        }

        return fileSizeString;
    }

    /**
     * 返回SD卡中程序文件地址
     */
    public static String getExternalPackagePath(Context context) {
        // The folder is named after the app package under the external storage root and created
        // when the permission is granted.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName());
        FileUtils.mkDirs(context, path);
        return path.getAbsolutePath();
    }

    /**
     * 获取文件的MimeType类型
     */
    public static String getMimeType(File f) {
        // The suffix is the text after the last dot; a name with no dot is used whole as the
        // extension. Unknown extensions make getMimeTypeFromExtension return null.
        String suffix = f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf(".") + 1) : f.getName();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * 获得意图打开任意文件类型
     *
     * @param context 上下文
     * @param file    跳转的文件
     * @return 意图
     */
    public static Intent getFileIntent(Context context, File file) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context; data and
        // type are filled in from the file and its detected MIME type.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderUtils.setIntentDataAndType(context, intent, getMimeType(file), file, true);
        return intent;
    }
}
