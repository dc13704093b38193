/*
 * Builds a tabbed pager whose tabs come from a semicolon-separated title string. The constructor
 * seeds that string. onViewCreated creates the pager adapter and hooks it to the pager, and
 * onInitData later reads the string back from the arguments and passes it to setItems. setItems
 * fills the adapter and wires the tab layout to the pager. setItems dereferences mPagerAdapter, so
 * it must run only after onViewCreated has set it.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;

import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.Arrays;
import java.util.List;

public class HaoDanKuHomeFragment extends CategoryHomeFragment {
    protected EasyViewPagerFragmentAdapter<String> mPagerAdapter;

    public HaoDanKuHomeFragment() {
        put("showTitleBar", "0");
        // Two titles are seeded here, and onInitData reads them back from the arguments under the
        // same key.
        put("haodankuTitles", "每日爆款;好货精选");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.haodanku_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPagerAdapter = new EasyViewPagerFragmentAdapter<String>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // The tab title picks the fragment. Any title other than the two known ones falls
                // back to the same list type as the second tab.
                final String item = getRealItem(position);
                if(TextUtils.equals(item, "每日爆款")){
                    return new HaoDanKuSelectedItemListFragment().put("title", item).put("showTitleBar", "0");
                }else if(TextUtils.equals(item, "好货精选")){
                    return new HaoDanKuSubjectHotListFragment().put("title", item).put("showTitleBar", "0");
                }
                return new HaoDanKuSubjectHotListFragment().put("title", item).put("showTitleBar", "0");
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getRealItem(position);
            }
        };
        mEasyViewPager.setAdapter(mPagerAdapter);
        mEasyViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onInitData() {
        final String haodankuTitles = getArguments().getString("haodankuTitles");
        setItems(haodankuTitles);
    }

    public void setItems(String haodankuTitles) {
        // For the seeded value, split gives the two titles in order. Trailing empty pieces are
        // dropped by split.
        final List<String> items = Arrays.asList(haodankuTitles.split(";"));

        // The adapter is filled only while it is empty, so a second call keeps the existing tabs
        // rather than replacing them.
        if (items != null && items.size() > 0 && mPagerAdapter.getRealItemCount() <= 0) {
            mPagerAdapter.setItems(items);
            // Setting the offscreen limit to the tab count, 2 for the seeded titles, keeps every
            // page alive when switching tabs.
            mEasyViewPager.setOffscreenPageLimit(items != null ? items.size() : 1);
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // The current tab is reported by hand so the selected-page handling also runs for the
            // initially selected tab.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }
}
