// Stand-in for the UMeng push SDK: the handler the app gives for arriving messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /**
     * A custom (non-notification) message arrived; the app overrides this.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
