// Stand-in written from the callers in this tree for the library's missing response parser interface.
package com.dalviria.easyandroid.http.callback;

/**
 * 将响应文本转为对象
 */
public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
