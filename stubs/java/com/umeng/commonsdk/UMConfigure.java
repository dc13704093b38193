// Stand-in for the UMeng common SDK: takes the calls and logs them; nothing leaves the device.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void setProcessEvent(boolean processEvent) {
        Log.d(TAG, "setProcessEvent " + processEvent);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d(TAG, "init deviceType=" + deviceType);
    }
}
