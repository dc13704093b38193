// Stand-in written from the callers in this tree for the library's missing shared HTTP client.
package com.dalviria.easyandroid.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 共用的 OkHttpClient, 使用 EasyHttpCookie 管理 Cookie
 */
public class OkHttpUtils {
    /**
     * volatile makes the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile OkHttpUtils instance;
    /**
     * One client serves all requests, so connections and the WebView-backed cookies from
     * EasyHttpCookie are shared.
     */
    private final OkHttpClient okHttpClient;
    private final Executor delivery;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new EasyHttpCookie())
                .build();
        // The handler is bound to the main looper, so delivery runs tasks on the UI thread
        // whichever thread built the singleton.
        final Handler handler = new Handler(Looper.getMainLooper());
        delivery = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static OkHttpUtils getInstance() {
        // The lock is taken only when no instance exists yet; the second null check stops two
        // racing threads from each building one.
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 在主线程执行任务
     */
    public Executor getDelivery() {
        return delivery;
    }

    /**
     * GET 请求
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            // OkHttp rejects a null or non-http(s) url here, when build is called, not in url().
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Timeouts are in milliseconds. 0, the default, and negative values keep the shared
         * client's settings.
         */
        private long connTimeOut;
        private long readTimeOut;
        private long writeTimeOut;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * 连接超时, 单位毫秒
         */
        public RequestCall connTimeOut(long connTimeOut) {
            this.connTimeOut = connTimeOut;
            return this;
        }

        /**
         * 读超时, 单位毫秒
         */
        public RequestCall readTimeOut(long readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        /**
         * 写超时, 单位毫秒
         */
        public RequestCall writeTimeOut(long writeTimeOut) {
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        public Response execute() throws IOException {
            OkHttpClient client = getInstance().getOkHttpClient();
            // A derived client is built only when some timeout is set, and newBuilder keeps the
            // shared pool, dispatcher and cookie jar. Example: readTimeOut(5000) alone changes
            // only the read timeout, to 5 s.
            if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (connTimeOut > 0) {
                    builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                }
                if (readTimeOut > 0) {
                    builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                }
                if (writeTimeOut > 0) {
                    builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
                }
                client = builder.build();
            }
            // This call blocks until the response arrives, and the caller must close it.
            return client.newCall(request).execute();
        }
    }
}
