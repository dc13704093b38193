/*
 * Pass-through screen: when the start intent has both "type" and "action" extras, it hands title,
 * type, action and args to EasyTypeAction.startAction with itself as context. It then reports
 * RESULT_OK and finishes with a fade, whether or not the action ran.
 */
package com.dalviria.easyandroid;

import android.app.Activity;
import android.os.Bundle;

public class EasyTypeActionActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either extra is missing, nothing is dispatched but the activity still returns OK and
        // closes.
        if (getIntent().hasExtra("type") && getIntent().hasExtra("action")) {
            EasyTypeAction.startAction(EasyTypeActionActivity.this,
                    getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "",
                    getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "",
                    getIntent().hasExtra("action") ? getIntent().getStringExtra("action") : "",
                    getIntent().hasExtra("args") ? getIntent().getStringExtra("args") : "");
        }
        setResult(Activity.RESULT_OK);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
