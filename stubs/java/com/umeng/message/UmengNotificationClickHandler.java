// Stand-in for the UMeng push SDK: the handler the app gives for notification clicks.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * A notification with after_open "go_custom" was clicked; the app overrides this.
     */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
