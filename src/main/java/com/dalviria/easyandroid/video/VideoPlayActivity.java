/*
 * Hosts a single VideoPlayFragment in a blank layout. It copies seven string extras from the
 * launching intent into fragment arguments under the same keys, and the fragment reads all of its
 * behaviour from those arguments.
 */
package com.dalviria.easyandroid.video;

import android.os.Bundle;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;

/**
 * 播放视频
 */

public class VideoPlayActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        // Every option is read as a string, so callers must send flags such as showTitleBar as "1"
        // or "0" strings rather than booleans or ints. An extra that was never set comes back as
        // null.
        String title = getIntent().getStringExtra("title");
        String showTitleBar = getIntent().getStringExtra("showTitleBar");
        String showBackAction = getIntent().getStringExtra("showBackAction");
        String showStatusBar = getIntent().getStringExtra("showStatusBar");
        String timeBarMode = getIntent().getStringExtra("timeBarMode");
        String playWhenPrepared = getIntent().getStringExtra("playWhenPrepared");
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // commitNowAllowingStateLoss runs the replace synchronously, so the fragment is attached
        // before onCreate returns. It also does not throw if the activity's state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new VideoPlayFragment()
                .put("title", title)
                .put("showTitleBar", showTitleBar)
                .put("showBackAction", showBackAction)
                .put("showStatusBar", showStatusBar)
                .put("timeBarMode", timeBarMode)
                .put("playWhenPrepared", playWhenPrepared)
                .put("videoUrl", videoUrl)
        ).commitNowAllowingStateLoss();
    }
}
