// Stand-in written from the callers in this tree for the library's missing result bean.
package com.dalviria.easyandroid.eventbus.bean;

import java.util.List;

/**
 * 带列表数据的请求结果, extra 为附加数据
 */
public class EasyListEvent<T> extends EasyBaseEvent {
    public List<T> list;
    public Object extra;

    public EasyListEvent(int code, String message, List<T> list, Object extra) {
        super(code, message);
        this.list = list;
        this.extra = extra;
    }
}
