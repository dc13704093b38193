// Stand-in for the UMeng push SDK: the enable/disable callback.
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
