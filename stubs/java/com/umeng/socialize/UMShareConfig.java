// Stand-in for the UMeng share SDK: share settings (nothing here reads them).
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
    }
}
