// Stand-in written from the callers in this tree for the library's missing PUT request.
package com.dalviria.easyandroid.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * PUT 请求, 参数拼接在地址中, 请求体由 requestBody 设置
 */
public class EasyHttpPut extends EasyHttpRequest<EasyHttpPut> {
    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    /**
     * 设置请求体
     *
     * @param requestBody 请求体
     * @return 请求体
     */
    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public Response execute() throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(EasyHttp.getUrl(context, url).params(params).toString())
                .put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }
}
