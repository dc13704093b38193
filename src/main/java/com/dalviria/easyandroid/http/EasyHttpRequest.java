/*
 * Wraps a subclass-supplied HTTP call in a fluent request builder that holds the context, URL,
 * parameters, headers and cache time, then runs the call synchronously or through RxJava.
 * executeToString is the core path. It reads the URL cache first, and on a miss it checks
 * connectivity, calls execute() and stores the body when the caching rules allow. The JSON and
 * event methods build on that text. They turn an IOException into a synthetic {code:-2,...} object
 * for server URLs, so callers of those methods see a result instead of an exception. Each observe*
 * method defers its matching synchronous call onto the io scheduler and delivers the result on the
 * Android main thread.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 网络请求的封装
 */
public abstract class EasyHttpRequest<S extends EasyHttpRequest> {
    protected Context context;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected boolean debug;
    /**
     * Writing to the URL cache happens only when this is above 0; the same value is also passed to
     * CacheUtils.readUrlCache on every string request.
     */
    protected int cacheTime;
    protected String url;
    /**
     * Null until params() or param() sets it; it also becomes part of the cache key in
     * executeToString.
     */
    protected ArrayMap<String, String> params;
    /**
     * Null until headers() or header() sets it; headers are not part of the cache key, so requests
     * differing only in headers share one cache entry.
     */
    protected ArrayMap<String, String> headers;

    public EasyHttpRequest(Context context) {
        this.context(context);
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S context(Context context) {
        this.context = context;
        // The unchecked cast holds only when a subclass declares itself as S, which keeps chained
        // calls on the subclass type.
        return (S) this;
    }

    /**
     * 设置调试模式
     *
     * @param debug 调试模式
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S debug(boolean debug) {
        this.debug = debug;
        return (S) this;
    }

    /**
     * 设置缓存时间
     *
     * @param cacheTime 缓存时间, 不大于0不缓存
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return (S) this;
    }

    /**
     * 设置地址
     *
     * @param url 地址
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S url(String url) {
        this.url = url;
        return (S) this;
    }

    /**
     * 设置参数列表
     *
     * @param params 参数列表
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S params(ArrayMap<String, String> params) {
        // Stores the caller's map itself, so later param() calls write into that map; passing null
        // drops all parameters.
        this.params = params;
        return (S) this;
    }

    /**
     * 设置某个参数
     *
     * @param key   参数键
     * @param value 参数值
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S param(String key, String value) {
        // Created lazily so a request with no parameters keeps params null.
        if (this.params == null) {
            this.params = new ArrayMap<>();
        }
        this.params.put(key, value);
        return (S) this;
    }

    /**
     * 设置请求头列表
     *
     * @param headers 请求头列表
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S headers(ArrayMap<String, String> headers) {
        this.headers = headers;
        return (S) this;
    }

    /**
     * 设置某个请求头
     *
     * @param key   请求头键
     * @param value 请求头值
     * @return 请求体
     */
    @SuppressWarnings("unchecked")
    public S header(String key, String value) {
        // Created lazily, the same way as params.
        if (this.headers == null) {
            this.headers = new ArrayMap<>();
        }
        this.headers.put(key, value);
        return (S) this;
    }

    // region 同步请求

    /**
     * 执行请求, 子类一定要复写这个方法
     *
     * @return 响应体
     * @throws IOException 操作异常
     */
    public abstract Response execute() throws IOException;

    /**
     * 以字符串的形式获取请求结果
     *
     * @return 请求结果
     */
    public String executeToString() throws IOException {
        // The cache key is the full URL with the query string appended, so the same path with
        // different parameter values is cached separately.
        String cacheUrl = EasyHttp.getUrl(context, this.url).params(this.params).toString();
        // A null or empty result counts as a cache miss and triggers a network call.
        String responseText = CacheUtils.readUrlCache(context, cacheUrl, cacheTime);
        if (TextUtils.isEmpty(responseText)) {
            // Connectivity is checked only on a miss, so a cached response is still returned while
            // offline.
            if (!NetworkUtils.isConnected(context)) {
                throw new IOException(context.getString(R.string.tips_no_network));
            }
            Response response = this.execute();
            // The body is read only for a 2xx response; string() consumes and closes it.
            if (response != null && response.isSuccessful() && response.body() != null) {
                responseText = response.body().string();
                if (cacheTime > 0 && !TextUtils.isEmpty(responseText)) {
                    // For URLs under the server address, only bodies that literally begin with
                    // {"code":0, are cached, so error replies are never stored; extra whitespace
                    // or a different key order also prevents caching.
                    if (!TextUtils.isEmpty(cacheUrl) && cacheUrl.startsWith(EasyPreferences.getServerUrl(context)) && responseText.startsWith("{\"code\":0,")) {
                        CacheUtils.writeUrlCache(context, cacheUrl, responseText);
                    }
                    // URLs outside the server address are cached whatever their content; this
                    // condition and the one above exclude each other, so at most one write
                    // happens.
                    if (!TextUtils.isEmpty(cacheUrl) && !cacheUrl.startsWith(EasyPreferences.getServerUrl(context))) {
                        CacheUtils.writeUrlCache(context, cacheUrl, responseText);
                    }
                }
            } else if (response != null && response.body() != null) {
                response.close();
            }
        }
        // May be null or empty when the HTTP call failed and nothing was cached.
        return responseText;
    }

    /**
     * 以 JSON 的形式获取请求结果
     *
     * @return 请求结果
     */
    public JsonObject executeToJson() {
        try {
            String responseText = this.executeToString();
            return parseJson(responseText);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            // Compares the raw url field to the server address; for other URLs the synthetic
            // object stays empty. Example: no network on a server URL yields
            // {"code":-2,"message":<no-network text>,"extra":"java.io.IOException"}.
            if (this.url.startsWith(EasyPreferences.getServerUrl(context))) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            // The synthetic object is serialized and parsed again so errors take the same path as
            // real responses.
            return parseJson(jsonObject.toString());
        }
    }

    /**
     * 以 EasyBaseEvent 的形式获取请求结果
     *
     * @return 请求结果
     */
    public EasyBaseEvent executeToEasyBase() {
        try {
            String responseText = this.executeToString();
            return parseEasyBase(responseText);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            // Same error mapping as executeToJson; parseEasyBase then yields an event with code -2
            // and the exception message, or (-1, "") for a non-server URL.
            if (this.url.startsWith(EasyPreferences.getServerUrl(context))) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyBase(jsonObject.toString());
        }
    }

    /**
     * 以 EasyObjectEvent 的形式获取请求结果
     *
     * @return 请求结果
     */
    public <T> EasyObjectEvent<T> executeToEasyObject(Class<T> classT) {
        try {
            String responseText = this.executeToString();
            return parseEasyObject(responseText, classT);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            // With code -2, parseEasyObject returns null data and null extra, keeping only the
            // code and the message.
            if (this.url.startsWith(EasyPreferences.getServerUrl(context))) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyObject(jsonObject.toString(), classT);
        }
    }

    /**
     * 以 EasyListEvent 的形式获取请求结果
     *
     * @return 请求结果
     */
    public <T> EasyListEvent<T> executeToEasyList(Class<T> classT) {
        try {
            String responseText = this.executeToString();
            return parseEasyList(responseText, classT);
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            // With code -2, parseEasyList returns a null list and null extra.
            if (this.url.startsWith(EasyPreferences.getServerUrl(context))) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyList(jsonObject.toString(), classT);
        }
    }
    // endregion 同步请求

    // region 异步请求

    /**
     * 异步请求, 以 Response 的形式获取请求结果, 不处理公共业务
     *
     * @return 观察者
     */
    public Observable<Response> observe() {
        // defer makes execute() run once per subscription instead of when observe() is called. If
        // execute() returns null, Observable.just rejects it and subscribers get onError.
        return Observable.defer(new Supplier<ObservableSource<Response>>() {
            @Override
            public ObservableSource<Response> get() throws Throwable {
                Response response = EasyHttpRequest.this.execute();
                return Observable.just(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步请求, 以字符串的形式获取请求结果
     *
     * @return 观察者
     */
    public Observable<String> observeToString() {
        // An IOException such as the no-network case reaches onError here, unlike the parsed
        // variants below. A null text also fails in Observable.just.
        return Observable.defer(new Supplier<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> get() throws Throwable {
                String responseText = EasyHttpRequest.this.executeToString();
                return Observable.just(responseText);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步请求, 以 JSON 的形式获取请求结果
     *
     * @return 观察者
     */
    public Observable<JsonObject> observeToJson() {
        // executeToJson converts IOExceptions into a JSON result, so only other failures reach
        // onError.
        return Observable.defer(new Supplier<ObservableSource<JsonObject>>() {
            @Override
            public ObservableSource<JsonObject> get() throws Throwable {
                JsonObject jsonObject = EasyHttpRequest.this.executeToJson();
                return Observable.just(jsonObject);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步请求, 以 EasyBaseEvent 的形式获取请求结果
     *
     * @return 观察者
     */
    public Observable<EasyBaseEvent> observeToEasyBase() {
        return Observable.defer(new Supplier<ObservableSource<EasyBaseEvent>>() {
            @Override
            public ObservableSource<EasyBaseEvent> get() throws Throwable {
                EasyBaseEvent easyEvent = EasyHttpRequest.this.executeToEasyBase();
                return Observable.just(easyEvent);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步请求, 以 EasyObjectEvent 的形式获取请求结果
     *
     * @return 观察者
     */
    public <T> Observable<EasyObjectEvent<T>> observeToEasyObject(final Class<T> classT) {
        return Observable.defer(new Supplier<ObservableSource<EasyObjectEvent<T>>>() {
            @Override
            public ObservableSource<EasyObjectEvent<T>> get() throws Throwable {
                EasyObjectEvent<T> easyObjectEvent = EasyHttpRequest.this.executeToEasyObject(classT);
                return Observable.just(easyObjectEvent);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步请求, 以 EasyListEvent 的形式获取请求结果
     *
     * @return 观察者
     */
    public <T> Observable<EasyListEvent<T>> observeToEasyList(final Class<T> classT) {
        return Observable.defer(new Supplier<ObservableSource<EasyListEvent<T>>>() {
            @Override
            public ObservableSource<EasyListEvent<T>> get() throws Throwable {
                EasyListEvent<T> easyListEvent = EasyHttpRequest.this.executeToEasyList(classT);
                return Observable.just(easyListEvent);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    // endregion 异步请求

    // region 其他方法

    /**
     * 将字符串解析成 json, 发生异常且地址属于服务器时会构建一个包含 code = -2, message 的 JSON 对象
     *
     * @param responseText 待解析的字符串
     * @return 请求结果
     */
    private JsonObject parseJson(String responseText) {
        // Returns a non-null object in every case: an empty or null text, or a null result from
        // GsonUtils, gives an empty object. A parse exception gives the -2 object for server URLs,
        // for example when an HTML error page comes back.
        try {
            if (!TextUtils.isEmpty(responseText)) {
                JsonObject jsonObject = GsonUtils.fromJson(responseText, JsonObject.class);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
            JsonObject jsonObject = new JsonObject();
            if (this.url.startsWith(EasyPreferences.getServerUrl(context))) {
                jsonObject.addProperty("code", -2);
                jsonObject.addProperty("message", e.getMessage());
                jsonObject.addProperty("extra", e.getClass().getName());
            }
            return jsonObject;
        }
        return new JsonObject();
    }

    /**
     * 解析字符串, 获取 EasyBaseEvent, 不包含 data 字段对象
     *
     * @param responseText 待解析的字符串
     * @return 请求结果
     */
    private EasyBaseEvent parseEasyBase(String responseText) {
        JsonObject jsonObject = parseJson(responseText);
        return parseEasyBase(jsonObject);
    }

    /**
     * 解析 JSON 对象, 获取 EasyBaseEvent, 不包含 data 字段对象
     *
     * @param jsonObject 待解析的 JSON 对象
     * @return 请求结果
     */
    private EasyBaseEvent parseEasyBase(JsonObject jsonObject) {
        // Both keys must be present; otherwise the event is (-1, ""). For example, the empty
        // object from parseJson becomes (-1, "").
        if (GsonUtils.has(jsonObject, "code") && GsonUtils.has(jsonObject, "message")) {
            int code = jsonObject.get("code").getAsInt();
            String message = jsonObject.get("message").getAsString();
            return new EasyBaseEvent(code, message);
        }
        return new EasyBaseEvent(-1, "");
    }

    /**
     * 解析字符串, 获取 EasyObjectEvent, 根据 JSON 对象与提供的参数, 反序列化提供的对象与 extra 字段对象
     *
     * @param responseText 待解析的字符串
     * @return 请求结果
     */
    private <T> EasyObjectEvent<T> parseEasyObject(String responseText, Class<T> classT) {
        JsonObject jsonObject = parseJson(responseText);
        return parseEasyObject(jsonObject, classT);
    }

    /**
     * 解析 JSON 对象, 获取 EasyObjectEvent, 根据 JSON 对象与提供的参数, 反序列化提供的对象与 extra 字段对象
     *
     * @param jsonObject 待解析的 JSON 对象
     * @return 请求结果
     */
    private <T> EasyObjectEvent<T> parseEasyObject(JsonObject jsonObject, Class<T> classT) {
        if (GsonUtils.has(jsonObject, "code") && GsonUtils.has(jsonObject, "message")) {
            String message = jsonObject.get("message").getAsString();
            int code = jsonObject.get("code").getAsInt();
            // data and extra are read only for code 0; any other code keeps just the code and
            // message.
            if (code == 0) {
                JsonElement extra = null;
                // The object and array checks exclude each other, so extra is an object, an array
                // or null.
                if (GsonUtils.hasJsonObject(jsonObject, "extra")) {
                    extra = jsonObject.get("extra").getAsJsonObject();
                }
                if (GsonUtils.hasJsonArray(jsonObject, "extra")) {
                    extra = jsonObject.get("extra").getAsJsonArray();
                }
                // data is deserialized when it is a JSON object, or when it is any other present
                // value and classT is String. For example, "data":"abc" or "data":123 with
                // String.class are read, but "data":5 with Integer.class gives null data.
                if (GsonUtils.hasJsonObject(jsonObject, "data") || (GsonUtils.has(jsonObject, "data") && !GsonUtils.hasJsonObject(jsonObject, "data") && classT == String.class)) {
                    try {
                        T data = GsonUtils.fromJson(jsonObject.get("data"), classT);
                        return new EasyObjectEvent<>(code, message, data, extra);
                    } catch (Exception e) {
                        LogUtils.e(e, e.getMessage());
                    }
                }
                return new EasyObjectEvent<>(code, message, null, extra);
            } else {
                return new EasyObjectEvent<>(code, message, null, null);
            }
        }
        // Missing code or message gives (-1, "") with no payload, the same fallback as
        // parseEasyBase.
        return new EasyObjectEvent<>(-1, "", null, null);
    }

    /**
     * 解析字符串, 获取 EasyListEvent, 根据 JSON 对象与提供的参数, 反序列化提供的对象与 extra 字段对象
     *
     * @param responseText 待解析的字符串
     * @return 请求结果
     */
    private <T> EasyListEvent<T> parseEasyList(String responseText, Class<T> classT) {
        JsonObject jsonObject = parseJson(responseText);
        return parseEasyList(jsonObject, classT);
    }

    /**
     * 解析 JSON 对象, 获取 EasyListEvent, 根据 JSON 对象与提供的参数, 反序列化提供的对象与 extra 字段对象
     *
     * @param jsonObject 待解析的 JSON 对象
     * @return 请求结果
     */
    @SuppressWarnings("unchecked")
    private <T> EasyListEvent<T> parseEasyList(JsonObject jsonObject, Class<T> classT) {
        if (GsonUtils.has(jsonObject, "code") && GsonUtils.has(jsonObject, "message")) {
            String message = jsonObject.get("message").getAsString();
            int code = jsonObject.get("code").getAsInt();
            if (code == 0) {
                JsonElement extra = null;
                if (GsonUtils.hasJsonObject(jsonObject, "extra")) {
                    extra = jsonObject.get("extra").getAsJsonObject();
                }
                if (GsonUtils.hasJsonArray(jsonObject, "extra")) {
                    extra = jsonObject.get("extra").getAsJsonArray();
                }
                // Only a JSON array in data is read; an object, a primitive or a missing data
                // field gives a null list.
                if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                    try {
                        ArrayList<T> list = GsonUtils.fromJsonArray(jsonObject.get("data"), classT);
                        return new EasyListEvent<>(code, message, list, extra);
                    } catch (Exception e) {
                        // A failure while converting elements is logged and falls through to the
                        // null-list event with the code, message and extra kept.
                        LogUtils.e(e, e.getMessage());
                    }
                }
                return new EasyListEvent<>(code, message, null, extra);
            } else {
                return new EasyListEvent<>(code, message, null, null);
            }
        }
        return new EasyListEvent<>(-1, "", null, null);
    }
    // endregion 其他方法
}
