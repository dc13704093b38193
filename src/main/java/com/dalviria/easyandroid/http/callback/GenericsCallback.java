/*
 * Reads a response body as text and converts it to the type argument T declared by the concrete
 * subclass. String gets the raw text; any other type goes to the injected serializator. Request
 * errors are only logged.
 */
package com.dalviria.easyandroid.http.callback;

import com.dalviria.easyandroid.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        this.mGenericsSerializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        String string = response.body() != null ? response.body().string() : "";
        // Precondition: getClass() must directly extend GenericsCallback with a plain class as its
        // argument, e.g. new GenericsCallback<User>(s){}; otherwise this cast or the Class cast
        // below throws ClassCastException.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) string;
        }
        return mGenericsSerializator.transform(string, (Class<T>) type);
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }
}
