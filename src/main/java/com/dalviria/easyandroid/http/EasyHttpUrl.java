/*
 * Builds a request URL string: a non-network address is prefixed with the stored server address,
 * and the parameters are appended as a query string when toString() is called. Setters return this
 * for chaining.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyPreferences;

import java.util.Map;

/**
 * 网络请求地址的封装
 */
public class EasyHttpUrl {
    private Context context;
    private String url;
    protected ArrayMap<String, String> params;

    public EasyHttpUrl(Context context, String url) {
        // context must be set before url because url() reads the server address through it.
        this.context(context);
        this.url(url);
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     * @return 地址对象
     */
    public EasyHttpUrl context(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 设置地址, 非网络地址时拼接服务器地址
     *
     * @param url 地址
     * @return 地址对象
     */
    public EasyHttpUrl url(String url) {
        // Anything that is not an http or https URL is prefixed with no separator added. For
        // example, "api/list" becomes the server address followed directly by "api/list".
        if (!URLUtil.isNetworkUrl(url)) {
            url = EasyPreferences.getServerUrl(this.context) + url;
        }
        this.url = url;
        return this;
    }

    /**
     * 设置参数列表
     *
     * @param params 参数列表
     * @return 地址对象
     */
    public EasyHttpUrl params(ArrayMap<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * 设置某个参数
     *
     * @param key   参数键
     * @param value 参数值
     * @return 地址对象
     */
    public EasyHttpUrl param(String key, String value) {
        if (this.params == null) {
            this.params = new ArrayMap<>();
        }
        this.params.put(key, value);
        return this;
    }

    /**
     * 拼装地址
     *
     * @param url    地址
     * @param params 参数字符串
     * @return 拼装好的地址
     */
    private String append(String url, String params) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
            // Uses indexOf > 0, so a "?" at position 0 is not treated as an existing query.
            if (url.indexOf("?") > 0) {
                // 地址中已经包含了参数
                url = url + "&" + params;
            } else {
                // 地址中不包含参数
                url = url + "?" + params;
            }
        }
        return url;
    }

    @Override
    public String toString() {
        String result = null;
        if (this.params != null && this.params.size() > 0) {
            StringBuilder paramString = new StringBuilder();
            for (Map.Entry<String, String> paramEntry :
                    this.params.entrySet()) {
                paramString.append("&" + paramEntry.getKey() + "=" + paramEntry.getValue());
            }
            result = append(this.url, paramString.substring(1));
        } else {
            result = this.url;
        }
        return result;
    }
}
