/*
 * Shows a two-pane category browser: a vertical list of top-level categories on the left and, on
 * the right, a three-column grid of the selected category's subcategories under a title header and
 * an optional top banner. onInitData checks connectivity and calls onRefresh, which loads the
 * category list through CategoryHttpClient and selects the first entry. updateSubCategoryInfo is
 * the one place that changes the selection, for both that first load and row taps, and it keeps
 * the left highlight, title, grid and banner in step. The disposable field tracks the single
 * pending request, and the banner's auto-loop follows onResume and onPause.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CategoryIndexFragment extends EasyFragment {

    protected TitleBar mTitleBar;
    protected LoadingLayout mLoadingLayout;
    protected CategoryIndexAdapter mCategoryIndexAdapter;
    protected RecyclerView mCategoryIndexRecyclerView;
    protected CategoryAdapter categoryAdapter;
    protected RecyclerView categoryRecyclerView;
    protected TextView categoryTitleView;
    protected EasyBannerLayout topBannerView;
    /**
     * Holds the only pending category request; onRefresh disposes it before starting another and
     * onDestroyView disposes it, so no late response reaches a torn-down view.
     */
    protected Disposable disposable;

    /**
     * Seeds defaults for the keys title, showTitleBar, showBackAction and searchLayoutMode;
     * onViewCreated reads keys of the same names from getArguments().
     */
    public CategoryIndexFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("searchLayoutMode", "1");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_category_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mCategoryIndexRecyclerView = ViewFindUtils.findView(view, R.id.goods_category_recyclerview1);
        categoryRecyclerView = ViewFindUtils.findView(view, R.id.goods_category_recyclerview2);

        // A null or empty title becomes "", so setTitle never receives null.
        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        mTitleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // A back button is added when showBackAction is "1" or when searchLayoutMode is "2", so
        // search mode 2 gets one even if showBackAction is "0".
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The search mode string is passed through unchanged; a tap opens GoodsSearchActivity by
        // its class name through EasyTypeAction.
        mTitleBar.setSearchAction(getArguments().getString("searchLayoutMode"), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        mCategoryIndexAdapter = new CategoryIndexAdapter(activity);
        mCategoryIndexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mCategoryIndexRecyclerView.setAdapter(mCategoryIndexAdapter);

        // Subcategories use a three-column grid with nested scrolling off, colored with the
        // fragment's themeColor.
        categoryAdapter = new CategoryAdapter(activity, themeColor, R.layout.goods_category_item_2);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setBackgroundResource(R.color.white);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // The banner starts hidden and only appears once a selected category has banner entries;
        // setSquareWeight(5, 2) sets its shape.
        topBannerView = ViewFindUtils.findView(view, R.id.goods_category_banner_layout);
        topBannerView.setVisibility(View.GONE);
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));
        // The header is inflated with no parent and added to the grid adapter; its title view is
        // the one updateSubCategoryInfo rewrites on each selection.
        View headView = LayoutInflater.from(activity).inflate(R.layout.goods_category_header, null);
        categoryTitleView = ViewFindUtils.findView(headView, R.id.goods_list_mark_title_title);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        categoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.easy_text_size_small));
        ViewFindUtils.setBackgroundColor(headView, R.id.goods_list_mark_title_layout, Color.parseColor("#FFFFFF"));
        categoryAdapter.addHeaderView(headView);
    }

    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            // Each retry tap calls onInitData again, so connectivity is rechecked before any
            // request is made.
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        // The null check covers a resume before onViewCreated has found the banner; the loop uses
        // the same 3000 value as updateSubCategoryInfo.
        if (topBannerView != null) {
            topBannerView.startLoopWhenMultiple(3000);
        }
    }

    public void onPause() {
        super.onPause();
        if (topBannerView != null) {
            topBannerView.stopLoop();
        }
    }

    public void onDestroyView() {
        // Disposed before super.onDestroyView(), so the subscriber is cut off while the views
        // still exist.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    public void onRefresh() {
        // Does nothing once the host activity is destroyed, so neither a request nor a view update
        // is started.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Dropping the earlier subscription means only the newest response can update the lists.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CategoryHttpClient.categoryList(activity)
                .observeToEasyList(CategoryIndex.class)
                .subscribe(new Consumer<EasyListEvent<CategoryIndex>>() {
                    @Override
                    public void accept(EasyListEvent<CategoryIndex> event) throws Throwable {
                        mLoadingLayout.hide();
                        // The whole left list is replaced, not appended, on each load.
                        mCategoryIndexAdapter.setItems(event.list);
                        // After every load the first category is selected, replacing any earlier
                        // selection. An empty list selects nothing; a failed load, with no list,
                        // still ends in the error view below.
                        if (event.list == null || !event.list.isEmpty()) {
                            updateSubCategoryInfo(0, event.list.get(0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // The error text comes from the throwable; retry goes through onInitData
                        // so the loading view and network check run again.
                        mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onInitData();
                            }
                        });
                    }
                });
    }

    /**
     * Called with 0 after a load and with the row's position on a tap. For example, tapping the
     * third row passes 2: the adapter highlights row 2, the list scrolls to it, the header shows
     * its name and the grid shows its getSubList() items.
     */
    public void updateSubCategoryInfo(final int position, final CategoryIndex categoryIndex) {
        mCategoryIndexAdapter.setCurrentIndex(position);
        mCategoryIndexRecyclerView.smoothScrollToPosition(position);
        HanziFantiUtils.setTextFt(categoryTitleView, categoryIndex.getCategoryName());
        categoryAdapter.setItems(categoryIndex.getSubList());
        try {
            // A non-empty banner list shows the banner and starts its loop. A null or empty one
            // hides it, clears its items and stops the loop, so banners from the previously
            // selected category never linger.
            if (categoryIndex.getTopBannerList() != null && categoryIndex.getTopBannerList().size() > 0) {
                topBannerView.setVisibility(View.VISIBLE);
                topBannerView.setItems(categoryIndex.getTopBannerList());
                topBannerView.startLoopWhenMultiple(3000);
            } else {
                topBannerView.setVisibility(View.GONE);
                topBannerView.setItems(null);
                topBannerView.stopLoop();
            }
        } catch (Exception e) {}
    }

    /**
     * Adapter for the left list. currentIndex marks the highlighted row; it starts at 0, matching
     * the first item that onRefresh selects.
     */
    class CategoryIndexAdapter extends CommonAdapter<CategoryIndex> {

        private int currentIndex;

        public CategoryIndexAdapter(EasyActivity context) {
            super(context, R.layout.goods_category_index_item);
        }

        /**
         * notifyDataSetChanged rebinds every row, which both draws the new highlight and clears
         * the old one.
         */
        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            notifyDataSetChanged();
        }

        public CategoryIndex getCurrentItem() {
            return getItem(currentIndex);
        }

        /**
         * Null items are left unbound. The selected row gets white text on the round selector
         * background, and every other row gets easy_item_text with background 0, meaning none. The
         * click listener captures the position and item from this bind.
         */
        public void convert(ViewHolder holder, final CategoryIndex categoryIndex, final int position) {
            if (categoryIndex == null) {
                return;
            }
            holder.setTextFt(R.id.goods_category_index_item_text, categoryIndex.getCategoryName());
            holder.setTextColorRes(R.id.goods_category_index_item_text, currentIndex == position ? R.color.white : R.color.easy_item_text);
            holder.getView(R.id.goods_category_index_item_text).setBackgroundResource(currentIndex == position ? R.drawable.easy_button_action_round_selector : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSubCategoryInfo(position, categoryIndex);
                }
            });
        }
    }
}
