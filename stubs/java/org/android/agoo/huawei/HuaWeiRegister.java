// Stand-in for the UMeng Huawei push channel: no vendor channel here, registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
