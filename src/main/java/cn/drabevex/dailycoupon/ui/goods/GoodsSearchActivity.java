/*
 * Hosts GoodsSearchFragment in a blank layout, passing it the theme colour and the "searchInfo"
 * extra. A new intent sent to the running activity is routed into onActivityResult as a successful
 * REQUEST_SEARCH_RESULT_LIST result.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

public class GoodsSearchActivity extends ShareTokenActivity {
    public static final int REQUEST_SEARCH_RESULT_LIST = 20071;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String url = getIntent().getStringExtra("searchInfo");
        // Committing now puts the fragment in place before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new GoodsSearchFragment()
                        .put("themeColor", themeColor).put("searchInfo", url))
                .commitNowAllowingStateLoss();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onActivityResult(REQUEST_SEARCH_RESULT_LIST, Activity.RESULT_OK, intent);
    }
}
