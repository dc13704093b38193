/*
 * Turns an HTTP response body into a Bitmap by decoding its byte stream, and only logs request
 * errors; subclasses supply the success handling.
 */
package com.dalviria.easyandroid.http.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalviria.easyandroid.util.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Throwable {
        // With no body, a null stream is handed to the decoder.
        return BitmapFactory.decodeStream(response.body() != null ? response.body().byteStream() : null);
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }
}
