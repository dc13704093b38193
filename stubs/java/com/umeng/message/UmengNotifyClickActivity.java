// Stand-in for the UMeng push SDK: the vendor-channel click activity; hands its intent (message body in extra "body") to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onMessage(intent);
    }

    /**
     * Receives the click intent; the message JSON is its "body" extra.
     */
    public void onMessage(Intent intent) {
    }
}
