// Stand-in written from the callers in this tree for the library's missing result bean.
package com.dalviria.easyandroid.eventbus.bean;

/**
 * 请求结果, code 为 0 时表示成功
 */
public class EasyBaseEvent {
    public int code;
    public String message;

    public EasyBaseEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
