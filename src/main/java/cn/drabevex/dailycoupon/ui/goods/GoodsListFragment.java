/*
 * Shows a paged list of coupon goods fetched through GoodsHttpClient, with pull-to-refresh
 * requesting page 1 and load-more requesting the next page, and every response or error passing
 * through onEventMainThread into the adapter. Fragment arguments choose the title bar actions,
 * search entry, grid or single-column layout and whether sort tabs may appear. When a response
 * carries a sortTabList, two matching tab rows are built: one added as a list header and one
 * pinned on top, shown once the header scrolls off. Choosing a tab in either row selects it in
 * both, stores its tag in sortType and reloads from page 1.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GoodsListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadListener, com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
    protected TitleBar mTitleBar;
    protected RefreshLayout mRefreshLayout;
    protected LoadingLayout mLoadingLayout;
    protected RecyclerView mRecyclerView;
    protected GoodsListAdapter<Goods> mAdapter;
    /**
     * The single request in flight; onRefresh and onLoad dispose it before starting another, so a
     * late reply to a replaced request is never delivered, and onDestroy disposes it too.
     */
    protected Disposable disposable;
    /**
     * Tag of the chosen sort tab, sent with every request; empty until a tab is selected.
     */
    protected String sortType = "";
    protected View mTopSortView;
    protected TabLayout mTopSortTabLayout;
    /**
     * Tab row inside sortView, which becomes a list header; mTopSortTabLayout is the pinned copy
     * above the list and both hold the same tabs in the same order.
     */
    protected TabLayout sortTabLayout;
    /**
     * Empty until updateSortTabLayout fills it; while empty, onTabSelected ignores selections and
     * updateSortTabLayout may still build the tabs, which it does at most once.
     */
    protected List<GoodsSortTab> sortTabList;
    protected String sortLayoutMode;
    protected View sortView;
    /**
     * Compared with each selected tab's position so a repeat selection does nothing; this also
     * stops the select() calls inside onTabSelected from triggering another reload.
     */
    protected int selectTabPosition = 0;
    /**
     * First visible adapter position seen by the scroll listener, -1 before any scroll; the
     * listener only acts when this changes.
     */
    protected int firstVisibleItemPosition = -1;

    /**
     * Default values for the argument keys that onViewCreated reads back with getArguments();
     * flags are the strings "1" or "0", and goodsListMode "1" gives a two-column grid.
     */
    public GoodsListFragment() {
        put("title", "");
        put("showTitleBar", "1");
        put("showBackAction", "1");
        put("searchLayoutMode", "");
        put("sortLayoutMode", "1");//是否显示顶部筛选滑动布局
        put("goodsListMode", "0");
        put("rightAction", "share");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the value "0" turns sort tabs off in updateSortTabLayout; any other value, null
        // included, allows them.
        sortLayoutMode = getArguments().getString("sortLayoutMode");

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        if (TextUtils.equals(getArguments().getString("rightAction"), "share")) {
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_share) {
                @Override
                public void performAction(View view) {
                    // Sharing does nothing while the list is empty or not yet loaded.
                    if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                        AliMamaUtils.shareGoodsList(activity, "", "", mAdapter.getList());
                    }
                }
            });
        }

        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        mTitleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // A back action is shown when showBackAction is "1" or when searchLayoutMode is "2",
        // whatever showBackAction says.
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        mTitleBar.setSearchAction(getArguments().getString("searchLayoutMode"), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                // Opens the search screen by its class name rather than by a direct Intent.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        mAdapter = new GoodsListAdapter<>(activity, getArguments().getString("goodsListMode"));
        // GridLayoutManager extends LinearLayoutManager, so the header-tracking scroll listener
        // added later works in both modes.
        if (TextUtils.equals(getArguments().getString("goodsListMode"), "1")) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        mRecyclerView.setBackgroundResource(R.color.white);
        // Starts hidden; the first loaded page decides what is shown.
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshEnabled(true);
        // The load listener watches this recycler view to call onLoad for the next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        mTopSortView = ViewFindUtils.findView(view, R.id.goods_list_sort_layout);
        mTopSortTabLayout = ViewFindUtils.findView(view, R.id.goods_list_sort_tablayout);
        mTopSortTabLayout.addOnTabSelectedListener(this);
        // The pinned row stays hidden until the scroll listener finds the header scrolled away.
        mTopSortView.setVisibility(View.GONE);

        // Inflated with the recycler view only for layout parameters and not attached;
        // updateSortTabLayout adds it as a header once tabs exist.
        sortView = LayoutInflater.from(activity).inflate(R.layout.goods_list_sort_layout, mRecyclerView, false);
        sortTabLayout = ViewFindUtils.findView(sortView, R.id.goods_list_sort_tablayout);
        sortTabLayout.addOnTabSelectedListener(this);

        sortTabList = new ArrayList<>();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Acts only once tabs are built, both rows hold the same count and the position differs.
        // Example: tapping tab 2 in the header row sets selectTabPosition to 2, then selecting tab
        // 2 in the top row calls back here with position 2 and stops.
        if (sortTabList != null && sortTabList.size() > 0
                && mTopSortTabLayout.getTabCount() == sortTabLayout.getTabCount()
                && selectTabPosition != tab.getPosition()) {
            selectTabPosition = tab.getPosition();
            sortType = tab.getTag().toString();
            mTopSortTabLayout.getTabAt(selectTabPosition).select();
            sortTabLayout.getTabAt(selectTabPosition).select();
            // Shows the spinner before reloading so the sort change is visible as a refresh.
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onInitData() {
        // With no network a message is shown whose tap calls onInitData again, so retrying repeats
        // the check.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null until onViewCreated runs; otherwise every row is redrawn on each
        // resume.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any spinner left on screen; the request itself keeps running until replaced or
        // destroyed.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Skips the request once the host activity is destroyed, since the response would update
        // views of a dead screen.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always asks for page 1 of the "coupon" list with the current sortType; an error becomes
        // an event with code -1 and no list, so failures reach the adapter through the same path
        // as results.
        disposable = GoodsHttpClient.goodsList(activity, "coupon", sortType, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The page number is computed again when the reply arrives; for an adapter on page 3 this
        // requests page 4 and reports the reply as page 4, as long as getPage() has not changed
        // meanwhile.
        disposable = GoodsHttpClient.goodsList(activity, "coupon", sortType, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<Goods> event, int currentPage) {
        // Replies arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Sort tabs and display settings in the reply's extra JSON are applied before the items,
        // so the header and adapter flags are ready when rows are bound.
        if (event != null && event.extra instanceof JsonObject) {
            updateSortTabLayout((JsonObject) event.extra);
        }
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) event.extra;
            if (GsonUtils.has(jsonObject, "openClickUrl")) {
                mAdapter.setOpenClickUrl(jsonObject.get("openClickUrl").getAsInt());
            }
            if (GsonUtils.has(jsonObject, "rankingNum")) {
                mAdapter.setRankingNum(jsonObject.get("rankingNum").getAsInt());
            }
        }
        // The retry listener goes back through onInitData, which checks the network before
        // reloading page 1.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code,
                event.message, event.list, currentPage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitData();
                    }
                });
    }

    public void updateSortTabLayout(JsonObject jsonObject) {
        // Needs sortLayoutMode other than "0" and a JSON array under "sortTabList"; otherwise
        // nothing changes.
        if (!TextUtils.equals(sortLayoutMode, "0") && GsonUtils.hasJsonArray(jsonObject, "sortTabList")) {
            try {
                final List<GoodsSortTab> newList = GsonUtils.fromJsonArray(jsonObject.get("sortTabList"), GoodsSortTab.class);
                // Building only while sortTabList is empty keeps the header and the scroll
                // listener from being added more than once across refreshes and page loads.
                if (newList != null && newList.size() > 0 && sortTabList.size() <= 0) {
                    sortTabList = newList;
                    mAdapter.addHeaderView(sortView);
                    sortView.setVisibility(View.VISIBLE);
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager != null) {
                                if (layoutManager instanceof LinearLayoutManager) {
                                    int fPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                                    if (firstVisibleItemPosition != fPosition) {
                                        firstVisibleItemPosition = fPosition;
                                        // The threshold is one less than the header count.
                                        // Example: with 2 headers the pinned row is hidden at
                                        // first position 0 and shown from position 1 onward; with
                                        // 1 header it is shown for any position from 0 up.
                                        if (firstVisibleItemPosition < mAdapter.getHeadersCount() - 1
                                                && mTopSortView.getVisibility() == View.VISIBLE) {
                                            mTopSortView.setVisibility(View.GONE);
                                        }
                                        if (firstVisibleItemPosition >= mAdapter.getHeadersCount() - 1
                                                && mTopSortView.getVisibility() != View.VISIBLE) {
                                            mTopSortView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Both rows are cleared and refilled from the same list so their positions
                    // match, which onTabSelected requires.
                    mTopSortTabLayout.removeAllTabs();
                    sortTabLayout.removeAllTabs();
                    for (GoodsSortTab sortTab : newList) {
                        // Tab text is passed through HanziFantiUtils.convert; missing text or tag
                        // becomes an empty string.
                        String text = TextUtils.isEmpty(sortTab.getText()) ? "" : HanziFantiUtils.convert(activity, sortTab.getText());
                        String tag = TextUtils.isEmpty(sortTab.getTag()) ? "" : sortTab.getTag();
                        mTopSortTabLayout.addTab(mTopSortTabLayout.newTab().setTag(tag).setText(text));
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                    }
                    onTabSelected(mTopSortTabLayout.getTabAt(selectTabPosition));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20014 with RESULT_OK shares the loaded list, skipping an empty one.
        if (requestCode == 20014 && resultCode == Activity.RESULT_OK) {
            if (mAdapter != null && mAdapter.getList().size() > 0) {
                AliMamaUtils.shareGoodsList(activity, "", "", mAdapter.getList());
            }
        }
    }
}
