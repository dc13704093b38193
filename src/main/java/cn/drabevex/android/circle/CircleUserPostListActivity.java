/*
 * Hosts a user's circle content under a title bar with two tabs: the first shows a post list
 * fragment and the second a comment list fragment, both in one container. onCreate builds the
 * tabs, registers the activity as tab listener, then calls select(0) to load the first fragment.
 * Later tab changes reach select through onTabSelected. Each switch replaces the container's
 * fragment with a fresh instance carrying themeColor.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.google.android.material.tabs.TabLayout;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class CircleUserPostListActivity extends ShareTokenActivity implements TabLayout.OnTabSelectedListener {

    protected TitleBar mTitleBar;
    protected TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_user_post_list_activity);

        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mTabLayout = ViewFindUtils.findView(this, R.id.circle_user_post_list_tablayout);

        mTitleBar.setTitle(R.string.circle_user_post_list_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_post));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_comment));
        // The listener is added after both tabs exist, so TabLayout's automatic selection of the
        // first added tab never reaches onTabSelected; the explicit select(0) loads the initial
        // fragment instead.
        mTabLayout.addOnTabSelectedListener(this);
        select(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        select(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Positions other than 0 and 1 change nothing. The destroyed check skips the transaction on a
     * finished activity, and commitNowAllowingStateLoss runs it at once even after state was
     * saved.
     */
    public void select(int pos) {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        if (pos == 0) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.circle_user_post_list_fragment, new CircleUserPostListFragment().put("themeColor", themeColor))
                    .commitNowAllowingStateLoss();
        }
        if (pos == 1) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.circle_user_post_list_fragment, new CircleUserPostCommentListFragment().put("themeColor", themeColor))
                    .commitNowAllowingStateLoss();
        }
    }
}
