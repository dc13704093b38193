package cn.drabevex.android.feedback;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;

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
        EasyFragment fragment = TextUtils.equals(getIntent().getStringExtra("list"), "1") ? new FeedbackUserListFragment()
                : new FeedbackAddFragment().put("content", content).put("tag", tag).put("custom", custom);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment).commitNowAllowingStateLoss();
    }
}
