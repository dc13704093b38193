/*
 * Shows one category's coupon goods as a paged list, using GoodsListFragment's adapter, refresh
 * layout and event handling. Each refresh or load-more request goes through CategoryHttpClient,
 * and its result, success or failure, is passed to onEventMainThread with the page number it asked
 * for. When a response carries an extra JSON object, its topBannerList and categoryList arrays
 * fill two header views, a looping banner and a five-column category grid. Each header is added to
 * the list once and updated by later responses. The banner loop starts on resume and stops on
 * pause.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class CategoryGoodsListFragment extends GoodsListFragment {
    protected String categoryId;
    protected EasyBannerLayout topBannerView;
    protected View categoryView;
    protected CategoryAdapter categoryAdapter;
    protected RecyclerView categoryRecyclerView;

    {
        put("categoryType", "");
        put("categoryId", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once here and reused by every request in onRefresh and onLoad.
        categoryId = getArguments().getString("categoryId");

        // The banner and the category grid are built here but not attached; each becomes a list
        // header only when a response first carries its data.
        topBannerView = new EasyBannerLayout(activity);
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // mRecyclerView is given as the parent for layout params, but the view is not attached
        // (false) because it is added later as a header.
        categoryView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, mRecyclerView, false);
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = ViewFindUtils.findView(categoryView, R.id.goods_list_category_recyclerview);
        // Five columns, so ten categories fill two rows.
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        // Nested scrolling is turned off because this grid sits inside the outer goods list.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setBackgroundResource(R.color.white);
        categoryRecyclerView.setAdapter(categoryAdapter);
        if (TextUtils.equals(getArguments().getString("categoryType"), "1")) {
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (topBannerView != null) {
            // 3000 ms between banner slides.
            topBannerView.startLoopWhenMultiple(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any refresh spinner still showing when the fragment leaves the screen.
        mRefreshLayout.setRefreshing(false);
        if (topBannerView != null) {
            topBannerView.stopLoop();
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Any request still running is disposed first, so only the latest refresh or load delivers
        // a result and an older page cannot arrive after a newer one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always asks for page 1 with the adapter's page size; goodsType "coupon" makes the client
        // send hasCoupon=1.
        disposable = CategoryHttpClient.categoryGoodsList(activity, "coupon", sortType, categoryId, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1 and the error message, so the
                        // base class handles errors on the same path as data.
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), 1);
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
        // Requests the page after the adapter's current one, for example page 3 when two pages are
        // loaded.
        disposable = CategoryHttpClient.categoryGoodsList(activity, "coupon", sortType, categoryId, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        // The page number is read from the adapter again when the result arrives.
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> event, int page) {
        // Headers are updated before the base class handles the goods, and only when extra is a
        // JsonObject; any other extra leaves them as they are.
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject obj = (JsonObject) event.extra;
            updateTopBannerView(obj);
            updateCategoryView(obj);
        }
        super.onEventMainThread(event, page);
    }

    public void updateTopBannerView(JsonObject obj) {
        if (GsonUtils.hasJsonArray(obj, "topBannerList")) {
            // Any exception while parsing or applying the banner list is swallowed and leaves the
            // banner unchanged.
            try {
                List<Special> bannerList = GsonUtils.fromJsonArray(obj.get("topBannerList"), Special.class);
                if (bannerList != null && bannerList.size() > 0) {
                    // An empty banner adapter means the banner is not yet a header, so it is added
                    // only on the first non-empty response; later responses just replace its
                    // items.
                    if (topBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        mAdapter.addHeaderView(topBannerView);
                    }
                    topBannerView.setItems(bannerList);
                    topBannerView.startLoopWhenMultiple(3000);
                }
            } catch (Exception e) {
            }
        }
    }

    public void updateCategoryView(JsonObject obj) {
        if (GsonUtils.hasJsonArray(obj, "categoryList")) {
            try {
                List<Category> categoryList = GsonUtils.fromJsonArray(obj.get("categoryList"), Category.class);
                if (categoryList != null && categoryList.size() > 0) {
                    // Same add-once rule as the banner, keyed on the grid adapter still being
                    // empty; parse errors are likewise swallowed.
                    if (categoryAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(categoryView);
                    }
                    categoryAdapter.setItems(categoryList, 10);
                }
            } catch (Exception e) {
            }
        }
    }
}
