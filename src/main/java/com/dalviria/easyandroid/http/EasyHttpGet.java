// Stand-in written from the callers in this tree for the library's missing GET request.
package com.dalviria.easyandroid.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * GET 请求, 参数拼接在地址中
 */
public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {

    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public Response execute() throws IOException {
        // Params are joined into the url through EasyHttp.getUrl(...).params, because a GET has no
        // body.
        Request.Builder builder = new Request.Builder()
                .url(EasyHttp.getUrl(context, url).params(params).toString())
                .get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value of the same name instead of adding a second
                // one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        // This call blocks the calling thread until the response arrives, and the caller must
        // close the Response.
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }
}
