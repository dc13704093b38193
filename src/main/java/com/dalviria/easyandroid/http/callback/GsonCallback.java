/*
 * Parses a response body into a Gson JsonObject through GsonUtils, and substitutes an empty
 * JsonObject when parsing yields null, so subclasses never get null on success; errors are only
 * logged.
 */
package com.dalviria.easyandroid.http.callback;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class GsonCallback extends Callback<JsonObject> {

    @Override
    public JsonObject parseNetworkResponse(Response response, int id) throws IOException {
        // Requires a body, since body() is dereferenced without a check.
        JsonObject object = GsonUtils.fromJson(response.body().string(), JsonObject.class);
        return object != null ? object : new JsonObject();
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }
}
