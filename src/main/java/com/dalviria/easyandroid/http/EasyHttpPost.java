// Stand-in written from the callers in this tree for the library's missing POST request.
package com.dalviria.easyandroid.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POST 请求, 参数以表单提交
 */
public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {

    public EasyHttpPost(Context context) {
        super(context);
    }

    @Override
    public Response execute() throws IOException {
        // Unlike GET and PUT, params go into a form body (application/x-www-form-urlencoded), not
        // the url. Null params send an empty form.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The string concatenation means add never receives a null value.
                body.add(param.getKey(), "" + param.getValue());
            }
        }
        // The url is built without params, so they are not sent twice.
        Request.Builder builder = new Request.Builder()
                .url(EasyHttp.getUrl(context, url).toString())
                .post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // This is a synchronous call on the current thread, so it must run off the main thread.
        // The caller must close the Response.
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }
}
