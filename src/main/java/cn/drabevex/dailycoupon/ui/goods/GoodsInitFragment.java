/*
 * Builds a goods list whose paged items come from the parent class, topped by a stack of optional
 * header sections: a top banner, a button grid, a holiday grid, a scrolling headline banner, a
 * small banner, a label grid, a category grid and a title strip. onViewCreated creates every
 * header view without attaching it. onRefresh and onLoad fetch a page through GoodsHttpClient and
 * send both success and failure into onEventMainThread1, which fills the headers from the response
 * and then hands the goods to mAdapter.setPageItems. A header is added to mAdapter only while its
 * own item list is still empty, so later responses replace items without duplicating headers.
 * Banner loops start in onResume and stop in onPause.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.Category;
import cn.drabevex.dailycoupon.ui.category.CategoryAdapter;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerToutiaoAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialButtonAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialHolidayAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialLabelAdapter;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GoodsInitFragment extends GoodsListFragment {
    protected EasyBannerLayout topBannerView;
    protected RecyclerView buttonRecyclerView;
    protected SpecialButtonAdapter buttonAdapter;
    protected RecyclerView holidayRecyclerView;
    protected View buttonView;
    protected SpecialHolidayAdapter holidayAdapter;
    protected View holidayView;
    protected EasyBannerLayout toutiaoBannerView;
    protected EasyBannerLayout smallBannerView;
    protected View labelView;
    protected RecyclerView labelRecyclerView;
    protected SpecialLabelAdapter labelAdapter;
    protected View categoryView;
    protected RecyclerView categoryRecyclerView;
    protected CategoryAdapter categoryAdapter;
    protected View markTitleView;
    protected TextView markTitleTextView;

    public GoodsInitFragment() {
        // Stores goodsListMode as "1" through the inherited put, in the constructor, before any
        // lifecycle callback runs.
        put("goodsListMode", "1");
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created in code with a 5:2 width-to-height ratio; it joins the list only once
        // updateTopBannerView receives a non-empty topBannerList.
        topBannerView = new EasyBannerLayout(activity);
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        final LayoutInflater buttonInflater = LayoutInflater.from(activity);
        // Inflating against mRecyclerView with attachToRoot false gives the view the list's layout
        // params while leaving it detached until addHeaderView is called.
        buttonView = buttonInflater.inflate(R.layout.goods_list_button_layout, mRecyclerView, false);
        buttonRecyclerView = ViewFindUtils.findView(buttonView, R.id.goods_list_button_recyclerview);
        buttonAdapter = new SpecialButtonAdapter(activity);
        buttonRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        buttonRecyclerView.setNestedScrollingEnabled(false);
        buttonRecyclerView.setAdapter(buttonAdapter);

        final LayoutInflater holidayInflater = LayoutInflater.from(activity);
        holidayView = holidayInflater.inflate(R.layout.goods_list_holiday_layout, mRecyclerView, false);
        holidayAdapter = new SpecialHolidayAdapter(activity);
        holidayRecyclerView = ViewFindUtils.findView(holidayView, R.id.goods_list_holiday_recyclerview);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 6);
        // The six-span grid puts item 0 on a full row, items 1 to 4 in rows of two halves, and
        // later items in rows of three thirds, widening a short last row to fill it. For 7 items
        // this gives 6, 3, 3, 3, 3, 3, 3: item 5 is second from the end and gets 3, and item 6 is
        // last in its group and gets 3. A lone item at position 1 or 3 takes all 6 spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A per-item "spanSize" value in the item's args overrides the computed layout and
                // must hold an integer for parseInt.
                final ArrayMap<String, String> args = ArgsParseUtils.parseArgs(holidayAdapter.getItem(position).getArgs());
                if(args != null && args.containsKey("spanSize")) {
                    return Integer.parseInt(args.get("spanSize"));
                }

                final int size = holidayAdapter.getList().size();
                if (position == 0) {
                    return 6;
                } else if (position == 1 || position == 3) {
                    return size == position + 1 ? 6 : 3;
                } else if (position == 2 || position == 4) {
                    return 3;
                } else {
                    if ((position - 5) % 3 == 0) {
                        return size == position + 1 ? 6 : size == position + 2 ? 3 : 2;
                    } else if ((position - 5) % 3 == 1) {
                        return size == position + 1 ? 3 : 2;
                    } else {
                        return 2;
                    }
                }
            }
        });
        holidayRecyclerView.setLayoutManager(layoutManager);
        holidayRecyclerView.setNestedScrollingEnabled(false);
        holidayRecyclerView.setAdapter(holidayAdapter);

        toutiaoBannerView = new EasyBannerLayout(activity);
        toutiaoBannerView.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        // The ratio of screen width to 40 dp makes the banner 40 dp tall when it spans the full
        // screen width.
        toutiaoBannerView.setSquareWeight(getResources().getDisplayMetrics().widthPixels, DimenUtils.dp2px(activity, 40));
        toutiaoBannerView.setEasyBannerAdapter(new SpecialBannerToutiaoAdapter(activity));
        // The marquee title comes from the "toutiaoTitle" argument and falls back to the built-in
        // label when it is missing or empty; getArguments() must not return null here.
        toutiaoBannerView.changeToMarqueeView(!TextUtils.isEmpty(getArguments().getString("toutiaoTitle")) ? getArguments().getString("toutiaoTitle") : "省钱头条", 0.1f);

        smallBannerView = new EasyBannerLayout(activity);
        smallBannerView.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        smallBannerView.setSquareWeight(9, 2);
        smallBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        labelView = LayoutInflater.from(activity).inflate(R.layout.goods_list_label_layout, mRecyclerView, false);
        labelAdapter = new SpecialLabelAdapter(activity);
        labelRecyclerView = ViewFindUtils.findView(labelView, R.id.goods_list_label_recyclerview);
        labelRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        labelRecyclerView.setNestedScrollingEnabled(false);
        labelRecyclerView.setAdapter(labelAdapter);

        categoryView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, mRecyclerView, false);
        // themeColor is inherited and gives the category grid the list's theme colour.
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = ViewFindUtils.findView(categoryView, R.id.goods_list_category_recyclerview);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);

        markTitleView = LayoutInflater.from(activity).inflate(R.layout.goods_list_mark_title_layout, mRecyclerView, false);
        // The text of this view doubles as a flag: while it is empty, updateMarkTitleView has not
        // yet added the title header.
        markTitleTextView = ViewFindUtils.findView(markTitleView, R.id.goods_list_mark_title_title);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 开启轮播
        if(smallBannerView != null) smallBannerView.startLoopWhenMultiple(3000);
        // The intervals are in milliseconds and match the ones the update methods use when they
        // restart the loops.
        if(topBannerView != null) topBannerView.startLoopWhenMultiple(3000);
        if(toutiaoBannerView != null) toutiaoBannerView.startLoopWhenMultiple(2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭刷新
        mRefreshLayout.setRefreshing(false);
        // 关闭轮播
        if(smallBannerView != null) smallBannerView.stopLoop();
        if(topBannerView != null) topBannerView.stopLoop();
        if(toutiaoBannerView != null) toutiaoBannerView.stopLoop();
    }
    
    @Override
    public void onRefresh() {
        // Skips the request once the activity is destroyed, so no result is delivered to a dead
        // screen.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        
        // onRefresh and onLoad share one disposable, so starting either cancels a pending request
        // from the other and only the latest result reaches the list.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        
        // A refresh always asks for page 1 with the adapter's page size; both success and error
        // end in onEventMainThread1 with page 1.
        disposable = GoodsHttpClient.init(activity, mAdapter.getPageSize(), 1).observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Throwable {
                        onEventMainThread1(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure is passed on as a null result for the same page number, so
                        // setPageItems still runs and can show the error or retry state.
                        onEventMainThread1(null, 1);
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
        
        // Requests the page after the adapter's current one. The callbacks recompute getPage() + 1
        // when the result arrives, which assumes the page has not changed in between.
        disposable = GoodsHttpClient.init(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToJson()
            .subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject result) throws Throwable {
                    onEventMainThread1(result, mAdapter.getPage() + 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    onEventMainThread1(null, mAdapter.getPage() + 1);
                }
            });
    }
    
    /**
     * Handles one page result, and only while the fragment is attached and the activity alive. A
     * code of 0 with a "data" field counts as success. Header data is read from one of two
     * response shapes: an "extra" object alongside a "data" goods array, or a "data" object that
     * holds both the header lists and a "goodsList" array. If neither shape matches, the goods
     * list stays empty and the headers get an empty object, which changes nothing.
     */
    public void onEventMainThread1(final JsonObject result, final int loadPage) {
        if (isAdded() && !ActivityUtils.isDestroyed(activity)) {
            String message = GsonUtils.get(result, "message", "");
            int code = GsonUtils.get(result, "code", -1);
            List<Goods> list = new ArrayList<>();
            if (code == 0 && GsonUtils.has(result, "data")) {
                JsonObject extraObj = new JsonObject();
                if(GsonUtils.hasJsonObject(result, "extra")) {
                    extraObj = result.get("extra").getAsJsonObject();
                    list = GsonUtils.fromJsonArray(result.get("data"), Goods.class);
                } else if(GsonUtils.hasJsonObject(result, "data") && GsonUtils.hasJsonArray(result.get("data").getAsJsonObject(),"goodsList")) {
                    extraObj = result.get("data").getAsJsonObject();
                    list = GsonUtils.fromJsonArray(result.get("data").getAsJsonObject().get("goodsList"), Goods.class);
                }

                // Headers are appended in call order, so this order sets their top-to-bottom
                // position. updateSmallBannerView and updateCategoryView also read the button
                // adapter's state, so they must run after updateButtonView.
                updateTopBannerView(extraObj);
                updateButtonView(extraObj);
                updateholidayView(extraObj);
                updateToutiaoView(extraObj);
                updateSmallBannerView(extraObj);
                updateLabelView(extraObj);
                updateCategoryView(extraObj);
                // Runs last, so on the first successful response the title strip becomes the last
                // header, sitting directly above the goods.
                updateMarkTitleView();
            }

            // These adapter settings are read only from the "extra" form, and they are applied
            // even when code is not 0.
            if(GsonUtils.hasJsonObject(result, "extra") ) {
                JsonObject extraObj = result.get("extra").getAsJsonObject();
                if(GsonUtils.has(extraObj, "openClickUrl")) {
                    mAdapter.setOpenClickUrl(extraObj.get("openClickUrl").getAsInt());
                }
                if(GsonUtils.has(extraObj, "rankingNum")) {
                    mAdapter.setRankingNum(extraObj.get("rankingNum").getAsInt());
                }
            }

            // The click listener passed here runs onInitData, giving the loading or error state a
            // way to reload.
            mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, code, message, list, loadPage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * Each update method follows one pattern. It parses its array from extraObj, ignores a missing
     * or empty array and leaves any existing header as it is. It adds its header on first use,
     * replaces the items, and logs and swallows parse errors so one bad section does not block the
     * rest.
     */
    public void updateTopBannerView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "topBannerList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("topBannerList"), Special.class);
                if(list != null && list.size() > 0) {
                    if(topBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        mAdapter.addHeaderView(topBannerView);
                    }
                    // Replacing the items on each response keeps the already-added header but
                    // refreshes its content.
                    topBannerView.setItems(list);
                    topBannerView.startLoopWhenMultiple(3000);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateButtonView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "buttonList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("buttonList"), Special.class);
                if(list != null && list.size() > 0) {
                    if(buttonAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(buttonView);
                    }
                    buttonAdapter.setItems(list, 10);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateholidayView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "holidayList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("holidayList"), Special.class);
                if(list != null && list.size() > 0) {
                    // The empty holiday adapter list marks the first fill. The span lookup above
                    // reads this same list, so setItems drives the grid layout.
                    if(holidayAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(holidayView);
                    }
                    holidayAdapter.setItems(list);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateToutiaoView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "toutiaoList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("toutiaoList"), Special.class);
                if(list != null && list.size() > 0) {
                    if(toutiaoBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        mAdapter.addHeaderView(toutiaoBannerView);
                    }
                    // After the items are replaced, the view moves on to the next headline and the
                    // 2000 ms loop restarts.
                    toutiaoBannerView.setItems(list);
                    // 滚动到下一条
                    toutiaoBannerView.getEasyBannerView().smoothScrollToPosition(toutiaoBannerView.getEasyBannerIndicatorAdapter().getCurrentItem() + 1);
                    toutiaoBannerView.startLoopWhenMultiple(2000);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateSmallBannerView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "smallBannerList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("smallBannerList"), Special.class);
                if(list != null && list.size() > 0) {
                    if(smallBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        // A divider strip goes above the small banner only when no button header
                        // exists to separate it from the content above.
                        if(buttonAdapter.getList().size() <= 0) {
                            mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
                        }
                        mAdapter.addHeaderView(smallBannerView);
                    }
                    smallBannerView.setItems(list);
                    smallBannerView.startLoopWhenMultiple(3000);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateLabelView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "lableList")) {
            try {
                List<Special> list = GsonUtils.fromJsonArray(extraObj.get("lableList"), Special.class);
                // At least two labels are needed. The count passed on is rounded down to an even
                // number to match the two-column grid, so 5 labels give 4.
                if(list != null && list.size() >= 2) {
                    if(labelAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(labelView);
                    }
                    labelAdapter.setItems(list, list.size()/2 * 2);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void updateCategoryView(JsonObject extraObj) {
        if(GsonUtils.hasJsonArray(extraObj, "categoryList")) {
            try {
                List<Category> list = GsonUtils.fromJsonArray(extraObj.get("categoryList"), Category.class);
                // Inside a CategoryHomeFragment, the categories go to the parent as JSON, even
                // when the list is empty, and no header is added. Otherwise the category grid
                // appears only when the button header is absent, so the two act as alternatives.
                if(list != null && getParentFragment() instanceof CategoryHomeFragment) {
                    ((CategoryHomeFragment)getParentFragment()).setList(GsonUtils.toJson(list));
                } else if(list != null && list.size() > 0 && buttonAdapter.getList().size() <= 0) {
                    if (categoryAdapter.getList().size() <= 0) {
                        mAdapter.addHeaderView(categoryView);
                    }
                    categoryAdapter.setItems(list, 10);
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * The divider and title are added only while the title text is empty. Setting the text below
     * makes every later call a no-op, so refreshes never stack extra title headers.
     */
    public void updateMarkTitleView() {
        if(TextUtils.isEmpty(markTitleTextView.getText())) {
            // 分界
            mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
            mAdapter.addHeaderView(markTitleView);

            markTitleTextView.setText(R.string.goods_list_mark_title_title);
            markTitleTextView.setTextColor(ContextCompat.getColor(activity, R.color.easy_action_color));
            // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit; using the default sp
            // unit would scale the size a second time.
            markTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));

            // The left and right marks take the same action colour as the title text.
            ViewFindUtils.setTextColor(markTitleView, R.id.goods_list_mark_title_mark_left, ContextCompat.getColor(activity, R.color.easy_action_color));
            ViewFindUtils.setTextColor(markTitleView, R.id.goods_list_mark_title_mark_right, ContextCompat.getColor(activity, R.color.easy_action_color));
        }
    }

}
