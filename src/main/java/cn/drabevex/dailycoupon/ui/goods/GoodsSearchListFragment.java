/*
 * Shows goods search results for the query passed in the "searchInfo" argument, page by page, with
 * two filter toggles, sort tabs and a share action in the title bar. onRefresh and onLoad each
 * start one request through GoodsHttpClient.goodsSearchListV3. Before starting, each disposes any
 * request still running, so only one is live. Both success and failure are passed to
 * onEventMainThread. That method copies paging and display values from the response's extra JSON
 * into mAdapter2, builds the sort tabs on the first response that carries them, and hands the
 * items to setPageItems. The filter toggles, sortType and the adapter's page count are state
 * shared by both request paths.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.URLEncoderUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class GoodsSearchListFragment extends GoodsListFragment {
    protected GoodsSearchListAdapter mAdapter2;

    protected String searchInfo;
    protected String shareUrl;

    protected TextView topFilterCoupon;
    protected TextView topFilterTmall;

    public GoodsSearchListFragment() {
        super();
        // Registers default values through the inherited put: layout mode "2" and an empty query.
        put("searchLayoutMode", "2");
        put("searchInfo", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is read before the title bar is set up, because the share action, the search box
        // and every request use this query.
        searchInfo = getArguments().getString("searchInfo");
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_share) {
            @Override
            public void performAction(View view) {
                // Sharing is offered only when at least one item has been loaded, because the
                // shared link and the shared list both describe those items.
                if (mAdapter2.getList() != null && mAdapter2.getList().size() > 0) {
                    // The query is URL-encoded as UTF-8 before it becomes a parameter. The uid
                    // comes from the "userId" cookie stored for the configured server URL.
                    shareUrl = EasyHttp.getUrl(activity, AliMamaUtils.getShareGoodsSearchListUrl(activity))
                            .param("uid", EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(activity), "userId"))
                            .param("toolKey", AliMamaUtils.getToolKey(activity))
                            .param("searchInfo", URLEncoderUtils.encode(searchInfo, "UTF-8"))
                            .toString();
                    // The loading dialog stays up while the URL is shortened asynchronously. The
                    // callback dismisses it before sharing.
                    LoadingDialogFragment.newInstance().show(activity);
                    ShortUrlUtils.shorten(activity, shareUrl, new Consumer<EasyObjectEvent<ShortUrl>>() {
                        @Override
                        public void accept(EasyObjectEvent<ShortUrl> event) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            // Only a zero code replaces the long URL with the short one. On any
                            // other code, the long URL built above is shared instead.
                            if(event.code==0){
                                shareUrl = event.data.getShortUrl();
                            }
                            AliMamaUtils.shareGoodsList(activity, "", shareUrl, mAdapter2.getList());
                        }
                    });
                }
            }
        });
        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title"))?"":getArguments().getString("title"));
        mTitleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // The back arrow appears when showBackAction is "1" or when the layout mode is "2".
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // Tapping the search box opens the search screen, carrying the current query, and finishes
        // this activity. Editing a search therefore replaces this screen rather than stacking on
        // top of it.
        EditText searchTextView = mTitleBar.setSearchAction(getArguments().getString("searchLayoutMode"), new TitleBar.SimpleAction() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), EasyTypeAction.exchangeClassName(activity, "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity"));
                activity.startActivity(intent.putExtra("searchInfo", searchInfo));
                activity.finish();
            }
        });
        searchTextView.setHint(R.string.goods_search_title_text);

        searchTextView.setText(!TextUtils.isEmpty(searchInfo) ? searchInfo : "");

        ViewGroup topSortContainer = (ViewGroup) mTopSortView;
        // The inflater is told to attach the layout, so the view it returns is topSortContainer
        // itself. The two filters are then found inside that container.
        View filterView = LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, topSortContainer, true);
        topFilterCoupon = ViewFindUtils.findView(filterView, R.id.goods_list_filter_coupon);
        topFilterTmall = ViewFindUtils.findView(filterView, R.id.goods_list_filter_tmall);
        topFilterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity,  v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        topFilterTmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity,  v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        ViewGroup sortContainer = (ViewGroup) sortView;
        // A second copy of the filter layout goes into sortView, the view that updateSortTabLayout
        // later adds as a list header.
        LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, sortContainer, true);

        mAdapter2 = new GoodsSearchListAdapter(activity, getArguments().getString("goodsListMode"));
        mRecyclerView.setAdapter(mAdapter2);

        mRefreshLayout.setOnRefreshListener(this);
        // The RecyclerView is passed to the refresh layout so it can call onLoad when the list is
        // scrolled to its end.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // The pull-to-refresh spinner starts 80dp from the top and ends 100dp from the top.
        mRefreshLayout.setProgressViewOffset(false, DimenUtils.dp2px(activity, 80), DimenUtils.dp2px(activity, 100));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter2 is null until onViewCreated has run. Refreshing on resume redraws the items
        // with any state that changed while the screen was away.
        if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The filters map to the request values "1"/"0" and "coupon"/"all". A refresh always asks
        // for page 1 and passes 1 as the total page count.
        disposable = GoodsHttpClient.goodsSearchListV3(activity, topFilterTmall.isSelected() ? "1" : "0", topFilterCoupon.isSelected() ? "coupon" : "all", sortType, searchInfo, mAdapter2.getPageSize(), 1, 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> jsonObjectEasyListEvent) throws Throwable {
                        onEventMainThread(jsonObjectEasyListEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1 and the throwable's message.
                        // setPageItems then shows the same error handling as a failed response.
                        onEventMainThread(new EasyListEvent(-1, throwable.getMessage(), null, null), 1);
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
        // Loading more asks for the page after the adapter's current one and passes the known
        // total page count, which onEventMainThread keeps updated from "totalPage".
        disposable = GoodsHttpClient.goodsSearchListV3(activity, topFilterTmall.isSelected() ? "1" : "0", topFilterCoupon.isSelected() ? "coupon" : "all", sortType, searchInfo, mAdapter2.getPageSize(), mAdapter2.getPage() + 1, mAdapter2.getTotalPage())
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> jsonObjectEasyListEvent) throws Throwable {
                        // The page number is computed again from the adapter when the response
                        // arrives.
                        onEventMainThread(jsonObjectEasyListEvent, mAdapter2.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent(-1, throwable.getMessage(), null, null), mAdapter2.getPage() + 1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> event, int page) {
        // Responses that arrive after the fragment has been detached are dropped before any view
        // is touched.
        if (!isAdded()) {
            return;
        }
        if (page == 1) {
            // For a first page, the marker is cleared before the extras are applied, so a new
            // search starts without the previous one's mamaBeginItemId. The extras below may set
            // it again.
            mAdapter2.setMamaBeginItemId("");
        }
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject extraJsonObject = (JsonObject) event.extra;
            if (GsonUtils.has(extraJsonObject, "totalPage")) {
                mAdapter2.setTotalPage(extraJsonObject.get("totalPage").getAsInt());
            }
            // An empty or missing "mamaBeginItemId" leaves the adapter's current value unchanged.
            if (!TextUtils.isEmpty(GsonUtils.get(extraJsonObject, "mamaBeginItemId", ""))) {
                mAdapter2.setMamaBeginItemId(extraJsonObject.get("mamaBeginItemId").getAsString());
            }
            updateSortTabLayout(extraJsonObject);
        }
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject extraJsonObject = (JsonObject) event.extra;
            if (GsonUtils.has(extraJsonObject, "openClickUrl")) {
                mAdapter2.setOpenClickUrl(extraJsonObject.get("openClickUrl").getAsInt());
            }
            if (GsonUtils.has(extraJsonObject, "rankingNum")) {
                mAdapter2.setRankingNum(extraJsonObject.get("rankingNum").getAsInt());
            }
        }
        // The retry listener passed here calls onInitData when the user taps the loading layout
        // after an error.
        mAdapter2.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    @Override
    public void updateSortTabLayout(JsonObject extraJsonObject) {
        // A sort layout mode of "0" turns off sort tabs completely.
        if (TextUtils.equals(sortLayoutMode, "0")) {
            return;
        }
        if (GsonUtils.hasJsonArray(extraJsonObject, "sortTabList")) {
            try {
                List<GoodsSortTab> sortTabs = GsonUtils.fromJsonArray(extraJsonObject.get("sortTabList"), GoodsSortTab.class);
                // Tabs are built only once, while sortTabList is still empty. Tab lists in later
                // responses are ignored.
                if (sortTabs != null && sortTabs.size() > 0 && this.sortTabList.size() <= 0) {
                    sortTabList = sortTabs;
                    mAdapter2.addHeaderView(sortView);
                    sortView.setVisibility(View.VISIBLE);
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                                int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                                if (firstVisibleItemPosition != firstVisibleItem) {
                                    firstVisibleItemPosition = firstVisibleItem;
                                    // The pinned tab row above the list is hidden while the
                                    // in-list header copy can still be seen. For example, with 2
                                    // headers the threshold is 1: when position 0 is first visible
                                    // the pinned row is gone, and from position 1 on it is shown.
                                    if (firstVisibleItemPosition < mAdapter2.getHeadersCount() - 1 &&  mTopSortView.getVisibility() == View.VISIBLE) {
                                        mTopSortView.setVisibility(View.GONE);
                                    }
                                    if (firstVisibleItemPosition >= mAdapter2.getHeadersCount() - 1 &&  mTopSortView.getVisibility() != View.VISIBLE) {
                                        mTopSortView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });

                    // The same tabs, with the same tag and text, go into both the pinned layout
                    // and the header layout. Text is passed through HanziFantiUtils.convert, and a
                    // null text or tag becomes "".
                    mTopSortTabLayout.removeAllTabs();
                    sortTabLayout.removeAllTabs();
                    for (GoodsSortTab tab : sortTabs) {
                        String text = TextUtils.isEmpty(tab.getText()) ? "" : HanziFantiUtils.convert(activity, tab.getText());
                        String tag = TextUtils.isEmpty(tab.getTag()) ? "" : tab.getTag();
                        mTopSortTabLayout.addTab(mTopSortTabLayout.newTab().setTag(tag).setText(text));
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                    }
                    // Selecting the tab at selectTabPosition applies the current sort choice to
                    // the newly built tabs.
                    onTabSelected(mTopSortTabLayout.getTabAt(selectTabPosition));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this request code returns RESULT_OK, the list is shared again using the shareUrl
        // stored by the last share action.
        if (requestCode == 20014 && resultCode == Activity.RESULT_OK) {
            if (mAdapter2 != null && mAdapter2.getList().size() > 0) {
                AliMamaUtils.shareGoodsList(activity, "", shareUrl, mAdapter2.getList());
            }
        }
    }
}
