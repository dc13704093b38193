/*
 * Hosts a CircleListFragment in a blank layout, passing it the inherited themeColor and the
 * intent's "title" extra; commitNowAllowingStateLoss applies the transaction at once, even after
 * state is saved.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

public class CircleListActivity extends ShareTokenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        String title = getIntent().getStringExtra("title");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new CircleListFragment()
                        .put("themeColor", themeColor)
                        .put("title", title))
                .commitNowAllowingStateLoss();
    }
}
