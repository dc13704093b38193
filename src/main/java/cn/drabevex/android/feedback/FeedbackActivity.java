package cn.drabevex.android.feedback;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;

public class FeedbackActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String content = getIntent().getStringExtra("content");
        String tag = getIntent().getStringExtra("tag");
        String custom = getIntent().getStringExtra("custom");
        // commitNow attaches the fragment before onCreate returns, and the state-loss variant lets
        // the commit go ahead even after state was saved.
        // "list=1" opens the user's own feedback list instead of the form.
        if (TextUtils.equals(getIntent().getStringExtra("list"), "1")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FeedbackUserListFragment()).commitNowAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FeedbackAddFragment().put("content", content).put("tag", tag).put("custom", custom)).commitNowAllowingStateLoss();
        }
    }
}
