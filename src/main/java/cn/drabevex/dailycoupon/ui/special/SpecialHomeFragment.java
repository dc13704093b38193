/*
 * Builds on CategoryHomeFragment's pager and tab layout. onViewCreated reads the arguments,
 * creates an adapter that makes one list fragment per SpecialTab, and then requests page 1 of the
 * special's goods with count 1 only to get its tab list. setList fills the adapter once, shows the
 * tabs and marks the current page as selected.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.goods.Goods;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.List;

/**
 * Pager of special tabs, one SpecialGoodsListFragment per tab. Tabs arrive through setList, from
 * the first page of the special asked for and from the child pages in mode "1".
 */
public class SpecialHomeFragment extends CategoryHomeFragment {

    /**
     * Copied from the arguments in onViewCreated; specialTabMode is also handed to every child
     * page.
     */
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;

    protected EasyViewPagerFragmentAdapter<SpecialTab> mPagerAdapter;

    public SpecialHomeFragment() {
        // Adds searchLayoutMode next to the three special keys, each with an empty default.
        put("searchLayoutMode", "");

        put("specialId", "");
        put("specialTab", "");
        put("specialTabMode", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        specialId = getArguments().getString("specialId");
        specialTab = getArguments().getString("specialTab");

        specialTabMode = getArguments().getString("specialTabMode");

        mPagerAdapter = new EasyViewPagerFragmentAdapter<SpecialTab>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Each page carries this fragment's theme and layout modes, a hidden title bar
                // ("0"), its own tab's id and tab, and the shared specialTabMode. In mode "1" that
                // lets each child send its tab list back through setList.
                SpecialTab item = getRealItem(position);
                return new SpecialGoodsListFragment()
                        .put("themeColor", themeColor)
                        .put("showTitleBar", "0")
                        .put("sortLayoutMode", sortLayoutMode)
                        .put("goodsListMode", goodsListMode)

                        .put("specialId", item.getId())
                        .put("specialTab", item.getTab())
                        .put("specialTabMode", specialTabMode);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getRealItem(position).getText();
            }
        };
        mEasyViewPager.setAdapter(mPagerAdapter);
        // This fragment receives page changes from here on. In the request below, a reply without
        // specialTabList passes "[]", which setList ignores, and a failure is dropped, so the tabs
        // stay hidden in both cases.
        mEasyViewPager.addOnPageChangeListener(this);
        // The tabs come with the first page of specialId and specialTab.
        SpecialHttpClient.specialGoodsList(activity, "coupon", "", specialId, specialTab, 1, 1).observeToEasyList(Goods.class).subscribe(event ->
                setList(event.extra instanceof JsonObject && GsonUtils.hasJsonArray((JsonObject) event.extra, "specialTabList") ? ((JsonObject) event.extra).get("specialTabList").toString() : "[]"), throwable -> { });
    }

    @Override
    public void setList(String json) {
        List<SpecialTab> list = GsonUtils.fromJsonArray(json, SpecialTab.class);
        // Fills only an empty adapter, so any later call, such as a mode "1" child reporting tabs,
        // changes nothing once tabs exist.
        if (list != null && list.size() > 0 && mPagerAdapter.getRealItemCount() <= 0) {
            mPagerAdapter.setItems(list);
            // The offscreen limit equals the tab count, so with 3 tabs all 3 pages stay created
            // while swiping.
            mEasyViewPager.setOffscreenPageLimit(list != null ? list.size() : 1);
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // Runs the page-selected handling for the tab that is now selected, so the first page
            // counts as selected without a swipe.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }

}
