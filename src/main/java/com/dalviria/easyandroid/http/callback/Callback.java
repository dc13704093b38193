// Stand-in written from the callers in this tree for the library's missing response callback.
package com.dalviria.easyandroid.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调
 */
public abstract class Callback<T> {

    /**
     * 下载进度, 在主线程回调
     *
     * @param progress 进度, 0 到 1
     * @param total    总大小
     * @param id       请求 id
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * 解析响应, 在子线程执行
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Throwable;

    public abstract void onError(Call call, Throwable e, int id);
}
