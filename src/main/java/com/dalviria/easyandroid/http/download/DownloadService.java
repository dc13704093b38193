/*
 * Downloads a file named by intent extras on a background thread and reports start, progress,
 * failure and success through toasts, notifications and analytics events. onStartCommand reads
 * url, dir, fileName and autoOpen, then calls download. download runs an Observable on the io
 * scheduler that streams the body to a temporary file, moves it into place and emits DownloadEvent
 * codes, which are handled on the main thread. Intents carrying type and action extras are
 * forwarded to EasyTypeAction, which is the path the failure and finish notifications use for
 * their taps.
 */
package com.dalviria.easyandroid.http.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.OkHttpUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadService extends Service {


    /**
     * The service is only started through startService; binding is not supported, so null is
     * returned.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles two independent cases on the same intent: a url extra starts a download, and type
     * plus action extras dispatch an action, so one intent may trigger both. Any exception is
     * logged and swallowed.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        try {
            if (intent != null && intent.hasExtra("url")) {

                String url = intent.getStringExtra("url");
                // An empty or missing dir falls back to the app's cache file directory.
                String dir = TextUtils.isEmpty(intent.getStringExtra("dir"))?CacheUtils.getCacheFileDir(getBaseContext()):intent.getStringExtra("dir");
                // An empty name here makes createFile derive the name from the URL.
                String fileName = TextUtils.isEmpty(intent.getStringExtra("fileName"))?"":intent.getStringExtra("fileName");

                //google play store
                if ("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(getBaseContext(),"UMENG_CHANNEL"))&&fileName.endsWith("apk")){
                    // When the UMENG_CHANNEL meta-data equals google, apk downloads are refused
                    // here, before any network work.
                    return super.onStartCommand(intent, flags, startId);
                }

                // autoOpen may arrive as the string "0" or as a boolean from DownloadIntent
                boolean autoOpen = !TextUtils.equals(intent.getStringExtra("autoOpen"), "0")
                        && intent.getBooleanExtra("autoOpen", true);
                // For autoOpen, a string extra of 0 or a boolean extra of false gives false; an
                // absent extra gives true, because getBooleanExtra defaults to true and
                // getStringExtra returns null for a boolean extra. download returns at once, and
                // the transfer runs asynchronously.
                download(getApplicationContext(), url,dir,fileName, autoOpen);
            }
            // Also reached when a notification's PendingIntent restarts this service with title,
            // type, action and args extras.
            if (intent != null && intent.hasExtra("type") && intent.hasExtra("action")) {

                /**
                 * 友盟统计打开应用来源
                 */
                if (intent.hasExtra("notificationClick")) {
                    AppAgentUtils.onEvent(getApplicationContext(),"NOTIFICATION_CLICK", intent.getStringExtra("notificationClick"));
                }


                EasyTypeAction.startAction(getApplicationContext(), intent.getStringExtra("title"),intent.getStringExtra("type"), intent.getStringExtra("action"), intent.getStringExtra("args"));
            }

        } catch (Exception e) {
            LogUtils.e(e,e.getMessage());
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    private File createFile(@NonNull  String url,@NonNull String dir,String fileName,long totalSize){
        if (!TextUtils.isEmpty(fileName)){
            if (fileName.indexOf("?")>0){
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
        }else {
            String url1=url;
            if (url.indexOf("?") > 0) {
                url1 = url.substring(0, url.indexOf("?"));
            }
            fileName =  url1.substring(url1.lastIndexOf("/") + 1);
        }
        File file = fileInDir(dir, fileName);

        int i = 0;

        // When contentLength is unknown (-1), no existing file can match, so the loop stops only
        // at a name that does not exist.
        while (file.exists() && file.length()!=totalSize) {
            i++;
            if (file.getName().contains(".")) {
                file = fileInDir(dir, fileName.substring(0, fileName.lastIndexOf("."))
                        + "(" + i + ")" + fileName.substring(fileName.lastIndexOf(".")));
            } else {
                file = fileInDir(dir, fileName + "(" + i + ")");
            }
        }
        return file;
    }

    /**
     * Resolves name inside dir and throws IllegalArgumentException when the canonical path falls
     * outside dir, e.g. for ../x. The exception is unchecked, so inside download it bypasses the
     * IOException catch and reaches the Observable's error consumer.
     */
    private File fileInDir(@NonNull String dir, String name) {
        File file = new File(dir + File.separator + name);
        try {
            String basePath = new File(dir + File.separator).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                throw new IllegalArgumentException("file name is outside of the download directory: " + name);
            }
        } catch (IOException exception) {
            // A failure to canonicalize is also reported as IllegalArgumentException, so callers
            // deal with one exception type.
            throw new IllegalArgumentException(exception);
        }
        return file;
    }



    /**
     * Does nothing, silently, without a connection or write-storage permission;
     * DownloadIntent.start checks both earlier and tells the user. Otherwise, subscribe runs on
     * the io scheduler and events are handled on the main thread, so file and network work stay
     * off the main thread while toasts and notifications are posted from it.
     */
    private void download(Context context,
                          String url,
                          String dir,
                          String fileName,
                          boolean autoOpen) {

        if (!NetworkUtils.isConnected(context)){
            return ;
        }

        if (!EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            return ;
        }


        Observable.create(new ObservableOnSubscribe<DownloadEvent>() {

            // Set once createFile succeeds and read by the progress source and the catch block, so
            // it lives on this subscriber object rather than as a local.
            File file;

            @SuppressLint("CheckResult")
            @Override
            public void subscribe(@NonNull ObservableEmitter<DownloadEvent> e) throws Throwable {

                // Only http and https URLs are fetched; anything else is checked as a local path.
                if (URLUtil.isNetworkUrl(url)) {

                    long totalSize=0;
                    // execute runs synchronously on this io thread. If it throws, nothing below
                    // runs and the error consumer is notified.
                    Response response = OkHttpUtils.get()
                            .url(url)
                            .build()
                            .connTimeOut(10L*60*1000)
                            .readTimeOut(10L*60*1000)
                            .writeTimeOut(10L*60*1000)
                            .execute();

                    BufferedSink buffer = null;

                    try {
                        // contentLength is -1 when the server sends no length, which disables the
                        // percentage below.
                        totalSize=response.body().contentLength();
                        file=createFile(url,dir,fileName,totalSize);

                        // Emitted before any body bytes are read, so the start notification comes
                        // first.
                        e.onNext(new DownloadEvent(1, url, file,totalSize, 0L));

                        /**
                         * 文件已存在并且大小相同，直接返回
                         */

                        if (file.exists() && file.length()==totalSize) {

                            // createFile returns an existing file only when its length equals
                            // totalSize, so it is reused and success is reported without
                            // downloading.
                            e.onNext(new DownloadEvent(0, url, file,totalSize, totalSize));

                        } else {
                            // Bytes go to a .tmp file in the cache tmp directory first, so the
                            // target never holds a partial download; a leftover tmp file from an
                            // earlier attempt is deleted.
                            File tmpFile = new File(CacheUtils.getCacheTmpDir(context), file.getName()+".tmp");
                            if (tmpFile.exists()){
                                tmpFile.delete();
                            }
                            buffer = Okio.buffer(Okio.sink(tmpFile));
                            // Copied into an effectively final local so the anonymous source can
                            // use it.
                            long finalTotalSize = totalSize;
                            buffer.writeAll(new ForwardingSource(response.body().source()) {

                                long totalBytesRead = 0L;

                                @SuppressLint("CheckResult")
                                @Override
                                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                                    // Every read, including the final one that returns -1, emits a
                                    // progress event with the running byte count; the consumer
                                    // drops events that do not change the percentage.
                                    long bytesRead = super.read(sink, byteCount);
                                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                                    e.onNext(new DownloadEvent(2, url,file, finalTotalSize, totalBytesRead));
                                    return bytesRead;
                                }
                            });


                            // Closed before the move so that every buffered byte is flushed to
                            // tmpFile.
                            buffer.close();
                            if (file.exists()){
                                file.delete();
                            }
                            // renameTo can fail, for example across file systems; the fallback
                            // copies tmpFile into file and then deletes tmpFile.
                            if (!tmpFile.renameTo(file)) {
                                try (BufferedSink copy = Okio.buffer(Okio.sink(file)); Source source = Okio.source(tmpFile)) {
                                    copy.writeAll(source);
                                }
                                tmpFile.delete();
                            }
                            e.onNext(new DownloadEvent(0, url, file,totalSize, totalSize));

                        }


                    } catch (IOException exception) {
                        LogUtils.e(exception,exception.getMessage());
                        // Failure event; file may already be set by createFile, and the consumer
                        // uses it for the notification title.
                        e.onNext(new DownloadEvent(3, url, file,totalSize, 0L));
                    } finally {
                        try {
                            // Closes the sink if an IOException left it open; the response is
                            // closed in every case, which releases the connection.
                            if (buffer != null && buffer.isOpen()) {
                                buffer.close();
                            }

                        } catch (IOException exception) {
                            LogUtils.e(exception,exception.getMessage());
                            e.onNext(new DownloadEvent(3, url, file,totalSize, 0L));
                        }
                        response.close();
                    }



                } else {


                    /**
                     *  本地文件，存在则直接返回
                     */
                    if (url.startsWith(File.separator)) {

                        if (new File(url).exists()) {
                            // An existing absolute local path is reported as success straight
                            // away, with total and progress both 100, i.e. 100%; a missing one
                            // emits nothing.
                            e.onNext(new DownloadEvent(0, url, new File(url),100L, 100L));
                        }

                    }

                }
                // Completes after whichever branch ran, even one that emitted no events.
                e.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadEvent>() {
                    // Last percentage shown; it starts at -1 so the first progress event with a
                    // known size always updates the notification.
                    int percent = -1;

                    // Runs on the main thread for each event. When the channel meta-data is
                    // google, events for apk files are ignored, matching the check in
                    // onStartCommand.
                    @Override
                    public void accept(DownloadEvent event) throws Throwable {
                        //google play store
                        if ("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(getBaseContext(),"UMENG_CHANNEL"))&&event.file.getName().endsWith("apk")){
                            return;
                        }
                        // Code 1 means start, 2 progress, 3 failure and 0 success. On start, logs
                        // DOWNLOAD_START with the query-stripped URL, shows a toast and posts a
                        // notification at 0 of 100 tagged with the URL, the same tag later updates
                        // and the cancel use.
                        if (event.code == 1) {
                            AppAgentUtils.onEvent(context,"DOWNLOAD_START",url.indexOf("?")>0?url.substring(0, url.indexOf("?")):url);

                            ToastUtils.show(context, getString(R.string.download_begin));

                            PushNotificationUtils.with(context)
                                    .tag(url)
                                    .contentTitle(event.file.getName())
                                    .contentText(getString(R.string.download_begin))
                                    .progress(100, 0)
                                    .channelId(getPackageName()+".update")
                                    .send();

                        } else if (event.code == 2) {

                            // Integer percentage, e.g. 512000 of 2048000 bytes gives 25; with an
                            // unknown total it keeps the previous value, so no update is posted.
                            int percent_cur = event.total > 0 ? (int) (event.progress * 100 / event.total) : percent;
                            if (percent != percent_cur) {
                                percent = percent_cur;
                                PushNotificationUtils.with(context)
                                        .tag(url)
                                        .contentTitle(event.file.getName())
                                        .contentText(getString(R.string.download_going) + " " + percent + "%")
                                        .progress((int) event.total, (int) event.progress)
                                        .channelId(getPackageName()+".update")
                                        .send();
                            }
                        } else if (event.code == 3) {

                            // The tap and the retry action both restart this service with type
                            // download and the URL as action, which takes the EasyTypeAction
                            // branch of onStartCommand. url.hashCode as the request code keeps one
                            // PendingIntent per URL, and FLAG_UPDATE_CURRENT refreshes its extras.
                            PendingIntent pendingIntent = PendingIntent.getService(context, url.hashCode(), new Intent(context, DownloadService.class)
                                    .putExtra("title", event.file.getName())
                                    .putExtra("type", "download")
                                    .putExtra("action", url)
                                    .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT);
                            PushNotificationUtils.with(context)
                                    .tag(url)
                                    .contentTitle(event.file.getName())
                                    .contentText(getString(R.string.download_failed))
                                    .contentIntent(pendingIntent)
                                    .actions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), pendingIntent))
                                    .channelId(getPackageName()+".update")
                                    .send();

                        } else if (event.code == 0) {
                            AppAgentUtils.onEvent(context,"DOWNLOAD_SUCCESS",url.indexOf("?")>0?url.substring(0, url.indexOf("?")):url);
                            ToastUtils.show(context, event.file.getName() + getString(R.string.download_finish));

                            // With autoOpen, the URL-tagged notification is cancelled and the file
                            // is opened through EasyTypeAction with type file.
                            if (autoOpen) {

                                PushNotificationUtils.cancel(context, url);

                                EasyTypeAction.startAction(context, event.file.getName(),
                                        "file", event.file.toString());

                            } else {


                                // Otherwise a finish notification, tagged with the file path
                                // rather than the URL, offers install for apk names and open for
                                // other files.
                                PendingIntent pendingIntent = PendingIntent.getService(context, event.file.toString().hashCode(), new Intent(context, DownloadService.class)
                                        .putExtra("title", event.file.getName())
                                        .putExtra("type", "file")
                                        .putExtra("action", event.file.toString())
                                        .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT);
                                PushNotificationUtils.with(context)
                                        .tag(event.file.toString())
                                        .contentTitle(event.file.getName())
                                        .contentText(getString(R.string.download_finish) + " 100%")

                                        .progress(100, 100)
                                        .contentIntent(pendingIntent)

                                        .actions(new NotificationCompat.Action(0, event.file.getName().endsWith("apk") ? getString(R.string.download_click_to_install) : getString(R.string.download_click_to_open), pendingIntent))
                                        .channelId(getPackageName()+".update")
                                        .send();

                            }


                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Reached for exceptions not caught inside subscribe, such as a failed
                        // execute or an IllegalArgumentException from fileInDir. fileName may be
                        // empty here, because no File exists yet to name the notification.
                        LogUtils.e(throwable,throwable.getMessage());
                        PendingIntent pendingIntent = PendingIntent.getService(context, url.hashCode(), new Intent(context, DownloadService.class)
                                .putExtra("title", fileName)
                                .putExtra("type", "download")
                                .putExtra("action", url)
                                .putExtra("args", ""), PendingIntent.FLAG_UPDATE_CURRENT);
                        PushNotificationUtils.with(context)
                                .tag(url)
                                .contentTitle(fileName)
                                .contentText(getString(R.string.download_failed))
                                .contentIntent(pendingIntent)
                                .actions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), pendingIntent))
                                .channelId(getPackageName()+".update")
                                .send();
                    }
                });

    }



    /**
     * Entry point for callers: chain the setters, then call start.
     */
    public static DownloadIntent newDownloadIntent() {
        return new DownloadIntent();
    }

    /**
     * Collects the start extras in an Intent whose component is set only in start, after
     * permission is granted.
     */
    public static class DownloadIntent {

        private Intent intent = new Intent();

        public DownloadIntent url(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public DownloadIntent fileName(String fileName) {
            intent.putExtra("fileName", fileName);
            return this;
        }

        public DownloadIntent dir(String dir) {
            intent.putExtra("dir", dir);
            return this;
        }

        public DownloadIntent showNotification(boolean showNotification) {
            intent.putExtra("showNotification", showNotification);
            return this;
        }

        public DownloadIntent autoOpen(boolean autoOpen) {
            intent.putExtra("autoOpen", autoOpen);
            return this;
        }

        /**
         * Checks in order for a non-empty url extra, a network connection and write-storage
         * permission. Each failure shows a toast and returns without starting the service.
         */
        public void start(final Context context) {
            if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
                ToastUtils.show(context, "url is empty");
                LogUtils.e("extra url is empty");

                return;
            }

            if (!NetworkUtils.isConnected(context)){
                ToastUtils.show(context,R.string.tips_no_network);
                LogUtils.e("network is not connected");
                return ;
            }


            EasyPermission.with(context)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .start(new EasyPermission.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode, @NonNull List<String> permission) {
                            intent.setClass(context, DownloadService.class);

                            context.startService(intent);
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, @NonNull List<String> permission) {
                            ToastUtils.show(context, R.string.easypermission_rationale_dialog_message);
                        }
                    });
        }
    }

    /**
     * Message passed from the download thread to the main-thread consumer: code is 1 start, 2
     * progress, 3 failure or 0 success, total is the expected size in bytes, and progress is the
     * number of bytes read so far.
     */
    public static class DownloadEvent {
        public int code;
        public String url;
        public File file;
        public long total;
        public long progress;

        public DownloadEvent(int code, String url,File file, long total, long progress) {
            this.code = code;
            this.url = url;
            this.file = file;
            this.total = total;
            this.progress = progress;
        }
    }
}
