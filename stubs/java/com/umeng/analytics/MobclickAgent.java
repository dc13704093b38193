// Stand-in for the UMeng analytics SDK: takes the calls and logs them; nothing leaves the device.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * Only AUTO here; UMeng's enum also has MANUAL and legacy modes.
     */
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "setPageCollectionMode " + mode);
    }

    public static void setCheckDevice(boolean checkDevice) {
        Log.d(TAG, "setCheckDevice " + checkDevice);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " , " + label);
    }

    public static void onProfileSignIn(String puid) {
        Log.d(TAG, "onProfileSignIn " + puid);
    }

    public static void onProfileSignIn(String provider, String puid) {
        Log.d(TAG, "onProfileSignIn " + provider + " , " + puid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "reportError " + error);
    }

    public static void reportError(Context context, Throwable e) {
        Log.d(TAG, "reportError", e);
    }
}
