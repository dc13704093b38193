// Stand-in written from the callers in this tree for the library's missing result bean.
package com.dalviria.easyandroid.eventbus.bean;

/**
 * 带对象数据的请求结果, extra 为附加数据
 */
public class EasyObjectEvent<T> extends EasyBaseEvent {
    public T data;
    public Object extra;

    public EasyObjectEvent(int code, String message, T data, Object extra) {
        super(code, message);
        this.data = data;
        this.extra = extra;
    }
}
