/*
 * Hosts a CirclePostListFragment in a blank layout, passing it the base class's themeColor plus
 * the title and circleId intent extras, which may be null. commitNowAllowingStateLoss runs the
 * replace at once and does not throw if state was already saved.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

public class CirclePostListActivity extends ShareTokenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String title = getIntent().getStringExtra("title");
        String circleId = getIntent().getStringExtra("circleId");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new CirclePostListFragment()
                        .put("themeColor", themeColor)
                        .put("title", title)
                        .put("circleId", circleId))
                .commitNowAllowingStateLoss();
    }
}
