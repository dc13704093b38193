// Stand-in written from the callers in this tree for the library's missing cookie jar.
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 网络请求的 Cookie, 保存在 WebView 的 CookieManager 中, 网页与网络请求共用并持久化
 */
public class EasyHttpCookie implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url.toString(), cookie.toString());
        }
        cookieManager.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String cookieString = CookieManager.getInstance().getCookie(url.toString());
        if (!TextUtils.isEmpty(cookieString)) {
            for (String pair : cookieString.split(";")) {
                Cookie cookie = Cookie.parse(url, pair.trim());
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    /**
     * 获取某个地址下的 Cookie 值
     *
     * @param url  地址
     * @param name Cookie 名
     * @return Cookie 值, 不存在时返回空字符串
     */
    public static String getCookie(String url, String name) {
        String cookieString = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookieString)) {
            for (String pair : cookieString.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (TextUtils.equals(nameValue[0], name)) {
                    return nameValue.length > 1 ? nameValue[1] : "";
                }
            }
        }
        return "";
    }

    /**
     * 设置某个地址下的 Cookie 值
     *
     * @param context 上下文
     * @param url     地址
     * @param name    Cookie 名
     * @param value   Cookie 值
     */
    public static void setCookie(Context context, String url, String name, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, name + "=" + value + "; path=/");
        cookieManager.flush();
    }
}
