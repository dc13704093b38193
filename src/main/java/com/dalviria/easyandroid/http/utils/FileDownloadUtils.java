/*
 * Streams an HTTP response body into a file under a given directory by writing to a ".tmp"
 * sibling, then renaming it into place once the whole body is copied. The short overload picks a
 * random six-digit id and passes no callback. The long one wraps the body source so that each read
 * posts progress through the OkHttpUtils delivery executor. Any IOException is logged and yields
 * null, and the response is closed on every exit.
 */
package com.dalviria.easyandroid.http.utils;

import android.content.Context;

import com.dalviria.easyandroid.http.OkHttpUtils;
import com.dalviria.easyandroid.http.callback.Callback;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 文件下载工具类
 * 从response的body中下载文件
 */
public class FileDownloadUtils {

    /**
     * 使用随机生成的id保存文件，不回调进度
     *
     * @param context
     * @param response
     * @param fileSubPath 存放文件的目录
     * @param path        文件名
     * @return 保存后的文件，失败时返回null
     * @throws IOException
     */
    public static File saveFile(Context context, Response response, String fileSubPath, String path) throws IOException {
        // Math.random() is in [0, 1), so the id falls in 100000..999999; for example, 0.5 gives
        // (4.5 + 1) * 100000 = 550000.
        return saveFile(context, response, (int) ((Math.random() * 9 + 1) * 100000), fileSubPath, path, null);
    }

    public static File saveFile(final Context context, final Response response, final int id, final String fileSubPath, final String path, final Callback callback) throws IOException {
        BufferedSink sink = null;
        File file = null;
        try {
            final long total = response.body().contentLength();
            File absoluteFile = new File(fileSubPath);
            FileUtils.mkDirs(context, absoluteFile);
            file = new File(absoluteFile, path);
            // A file whose length already equals the content length is returned without reading
            // the body; an unknown length of -1 never matches a real file length.
            if (file.exists() && file.length() == total) {
                return file;
            }
            File fileTemp = new File(absoluteFile, path + ".tmp");
            // Clears a leftover temp file from an earlier, interrupted download before writing
            // starts.
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
            sink = Okio.buffer(Okio.sink(fileTemp));
            sink.writeAll(new ForwardingSource(response.body().source()) {
                long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // The -1 that marks end of stream is not added, so the count stays equal to
                    // the bytes actually written.
                    totalBytesRead += read != -1 ? read : 0;
                    if (callback != null) {
                        OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is bytes read over content length, e.g. 512 of 2048
                                // gives 0.25; the runnable reads the counter when it runs, which
                                // can be after later reads.
                                callback.inProgress(totalBytesRead * 1.0f / total, total, id);
                            }
                        });
                    }
                    return read;
                }
            });
            // Closing here flushes buffered bytes to disk before the rename.
            sink.close();
            if (file.exists()) {
                file.delete();
            }
            if (!fileTemp.renameTo(file)) {
                throw new IOException("rename failed: " + fileTemp + " -> " + file);
            }
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            file = null;
        } finally {
            try {
                // On success the sink is already closed, so this close only runs when an exception
                // left it open.
                if (sink != null && sink.isOpen()) {
                    sink.close();
                }
            } catch (IOException e) {
                LogUtils.e(e, e.getMessage());
            }
            response.close();
        }
        return file;
    }
}
