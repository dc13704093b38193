// Stand-in written from the callers in this tree for the library's missing request factory.
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

/**
 * 网络请求的入口
 */
public class EasyHttp {

    public static EasyHttpGet get(Context context) {
        return new EasyHttpGet(context);
    }

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    public static EasyHttpPut put(Context context) {
        return new EasyHttpPut(context);
    }

    /**
     * 获取地址对象, 非网络地址时拼接服务器地址
     */
    public static EasyHttpUrl getUrl(Context context, String url) {
        return new EasyHttpUrl(context, url);
    }

    /**
     * 补全省略协议的地址, 如 "//img.example/a.jpg" 补全为 "https://img.example/a.jpg"
     */
    public static String checkHttpStart(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
