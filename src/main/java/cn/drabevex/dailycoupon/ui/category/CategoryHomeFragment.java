/*
 * Builds a tabbed screen with a title bar, an optional search entry and a ViewPager whose pages
 * are category goods lists. No page exists until setList is called with a JSON array of
 * categories; it fills the pager adapter once, attaches the TabLayout and runs the first page
 * selection. When firstTabTitle is non-empty, tab 0 is an extra GoodsInitFragment and every
 * category page moves one position right, so getFragment, getRealItem, getCount and getPageTitle
 * all apply the same offset. onPageSelected calls onInitData on the child fragments at the
 * neighbouring indexes, once per fragment, so they load without being shown first.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsInitFragment;

import com.google.android.material.tabs.TabLayout;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.List;

public class CategoryHomeFragment extends EasyFragment implements ViewPager.OnPageChangeListener {
    protected TitleBar mTitleBar;
    protected LoadingLayout mLoadingLayout;
    protected EasyViewPagerFragmentAdapter<Category> mPagerAdapter;
    protected ViewPager mEasyViewPager;
    protected TabLayout mTabLayout;
    protected String sortLayoutMode;
    protected String goodsListMode;
    protected String toutiaoTitle;
    protected String firstTabTitle;

    {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("searchLayoutMode", "1");
        put("sortLayoutMode", "1");
        put("goodsListMode", "1");
        put("toutiaoTitle", "");//资讯标题
        put("firstTabTitle", "精选");//第一个标签名称
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sortLayoutMode = getArguments().getString("sortLayoutMode");
        goodsListMode = getArguments().getString("goodsListMode");
        toutiaoTitle = getArguments().getString("toutiaoTitle");
        firstTabTitle = getArguments().getString("firstTabTitle");

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mEasyViewPager = ViewFindUtils.findView(view, R.id.category_home_viewpager);
        mTabLayout = ViewFindUtils.findView(view, R.id.category_home_tablayout);

        // A missing or empty title becomes an empty string.
        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        mTitleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // The back action appears when it is asked for, and also whenever searchLayoutMode is "2",
        // whatever showBackAction says.
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // searchLayoutMode picks how the search entry looks; tapping it opens GoodsSearchActivity
        // with no arguments.
        mTitleBar.setSearchAction(getArguments().getString("searchLayoutMode"), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);


        mPagerAdapter = new EasyViewPagerFragmentAdapter<Category>(getChildFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                EasyFragment fragment = null;
                // Example with firstTabTitle set and categories [A, B]: position 0 gives
                // GoodsInitFragment, position 1 gives A's list and position 2 gives B's.
                if (position == 0 && !TextUtils.isEmpty(firstTabTitle)) {
                    fragment = new GoodsInitFragment()
                            .put("themeColor", themeColor)
                            .put("showTitleBar", "0")
                            .put("sortLayoutMode", sortLayoutMode)
                            .put("goodsListMode", goodsListMode)
                            .put("toutiaoTitle", toutiaoTitle);
                } else {
                    Category category = getRealItem(position);
                    // categoryType "1" marks these as tab pages for CategoryGoodsListFragment.
                    fragment = new CategoryGoodsListFragment()
                            .put("themeColor", themeColor)
                            .put("showTitleBar", "0")
                            .put("sortLayoutMode", sortLayoutMode)
                            .put("goodsListMode", goodsListMode)
                            .put("categoryType", "1")
                            .put("categoryId", category.getCategoryId());
                }
                return fragment;
            }

            @Override
            public Category getRealItem(int position) {
                // With a first tab, position p maps to list index p-1; getFragment and
                // getPageTitle send position 0 elsewhere in that case, so index -1 is not reached
                // through them.
                if (!TextUtils.isEmpty(firstTabTitle)) {
                    return mList.get(position - 1);
                } else {
                    return mList.get(position);
                }
            }

            @Override
            public int getCount() {
                // For example, 5 categories give 6 tabs when firstTabTitle is set and 5 otherwise.
                return !TextUtils.isEmpty(firstTabTitle) ? getRealItemCount() + 1 : getRealItemCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 && !TextUtils.isEmpty(firstTabTitle) ? firstTabTitle : getRealItem(position).getCategoryName();
            }
        };

        mEasyViewPager.setAdapter(mPagerAdapter);
        mEasyViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the neighbours are initialised here; this method leaves the selected page itself
        // alone.
        if ((position - 1) >= 0) {
            // The child fragment at index position-1 in the child manager's list is taken as the
            // page to the left.
            Fragment fragment = getChildFragmentManager().getFragments().get(position - 1);
            if (fragment != null && fragment instanceof EasyFragment) {
                // hasInit(true) is set before onInitData, so each fragment loads its first data at
                // most once through this path.
                if (!((EasyFragment) fragment).hasInit()) {
                    ((EasyFragment) fragment).hasInit(true);
                    ((EasyFragment) fragment).onInitData();
                }
            }
        }
        // Checked against the pager count, which includes the extra first tab when there is one.
        if ((position + 1) < mPagerAdapter.getCount()) {
            Fragment fragment = getChildFragmentManager().getFragments().get(position + 1);
            if (fragment != null && fragment instanceof EasyFragment) {
                if (!((EasyFragment) fragment).hasInit()) {
                    ((EasyFragment) fragment).hasInit(true);
                    ((EasyFragment) fragment).onInitData();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public void setList(String json) {
        List<Category> list = GsonUtils.fromJsonArray(json, Category.class);
        // The pager is filled only while it is still empty, so later calls are ignored; an empty
        // or null parse result changes nothing either.
        if (list != null && list.size() > 0 && mPagerAdapter.getRealItemCount() <= 0) {
            mPagerAdapter.setItems(list);
            // The offscreen limit equals the category count, so created category pages are kept
            // alive instead of being destroyed on swipe.
            mEasyViewPager.setOffscreenPageLimit(list != null ? list.size() : 1);
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mEasyViewPager);
            // Runs neighbour initialisation for the tab selected after setup, so the pages next to
            // it start loading without a swipe.
            onPageSelected(mTabLayout.getSelectedTabPosition());
        }
    }
}
