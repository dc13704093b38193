/*
 * Main screen that pairs a four-tab bottom bar with a view pager whose pages are created by
 * position. It also forwards activity results to the pager and to SocialUtils. onCreate sets the
 * layout, binds the annotated pager field, adds the tabs and only then attaches the pager.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.bijia.R;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.category.CategoryIndexFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuHomeFragment;

import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.ui.EasyMainActivity;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

public class MainActivity extends EasyMainActivity {

    @Bind(R.id.main_viewpager)
    private EasyViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // mViewPager is assigned only through this bind call, which runs after setContentView and
        // before setViewPager uses the field.
        BindUtils.bind(this);
        BottomNavBar bottomNavBar = ViewFindUtils.findView(this, R.id.main_bottomnavbar);
        // Tabs are added before the pager is attached, and their order lines up with the positions
        // getFragment handles.
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav().textRes(R.string.main_radio_item_0).icon(R.drawable.tab_0_selector));
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav().textRes(R.string.main_radio_item_1).icon(R.drawable.tab_1_selector));
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav().textRes(R.string.main_radio_item_2).icon(R.drawable.tab_2_selector));
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav().textRes(R.string.main_radio_item_3).icon(R.drawable.tab_3_selector));
        bottomNavBar.setViewPager(mViewPager, new EasyViewPagerFragmentAdapter<BottomNavBar.BottomNav>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Positions 0 to 2 map to fixed fragments and any other position falls to the user
                // fragment, which with four tabs is position 3; a new fragment instance is
                // returned on every call.
                if (position == 0) {
                    return new CategoryHomeFragment();
                } else if (position == 1) {
                    return new CategoryIndexFragment();
                } else if (position == 2) {
                    return new HaoDanKuHomeFragment();
                } else {
                    return new UserMineFragment();
                }
            }
        });
    }

    /**
     * Lets other code switch pages by position, for example 3 for the user page.
     */
    public void setCurItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the pager first and then to SocialUtils, both after the base class has
        // handled them.
        mViewPager.onActivityResult(this, requestCode, resultCode, data);
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }
}
