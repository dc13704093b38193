/*
 * Lists goods for one special and tab on top of GoodsListFragment. onRefresh and onLoad request
 * pages from SpecialHttpClient.specialGoodsList with the current specialId and specialTab, and
 * both replies and errors go through onEventMainThread along with the page number. Before the base
 * class handles the items, the reply's extra JSON adds the special's banner and content headers
 * once and builds the tabs. In tab mode "1" the tab list goes up to the parent
 * SpecialHomeFragment, which gives each tab its own fragment. In any other mode the tabs become
 * this fragment's sort tabs, and picking one rewrites specialId and specialTab and refreshes.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfoLayoutUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class SpecialGoodsListFragment extends GoodsListFragment {

    /**
     * specialId and specialTab start from the arguments; outside mode "1", onTabSelected replaces
     * them, and every later request reads the new values.
     */
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;

    /**
     * Taken from the first reply that carries specialInfo; once it is set, later replies add no
     * further headers.
     */
    protected Special special;

    /**
     * Seeds the three argument keys with empty strings; callers override them through put, as
     * SpecialHomeFragment does, and onViewCreated reads them back.
     */
    public SpecialGoodsListFragment() {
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

    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Cancels any request still running, so a late reply for an older page or tab cannot reach
        // onEventMainThread after this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // A refresh always asks for page 1 with the adapter's page size; goodsType "coupon" also
        // makes the request send hasCoupon "1".
        disposable = SpecialHttpClient.specialGoodsList(activity, "coupon", sortType, specialId, specialTab, mAdapter.getPageSize(), 1).observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1, the error message and no data,
                        // so it takes the same path into the base class as a reply.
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

        // Loading asks for the page after the adapter's current one; if getPage() returns 2, this
        // requests page 3 and reports the result as page 3.
        disposable = SpecialHttpClient.specialGoodsList(activity, "coupon", sortType, specialId, specialTab, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> event) throws Throwable {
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
        // Only a JsonObject extra is read. The three updates run before super handles the items:
        // the tab list goes to the parent first, then the headers, then the sort tabs.
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject extra = (JsonObject) event.extra;
            updateSpecialTabView1(extra);
            updateSpecialView(extra);
            updateSpecialTabView2(extra);
        }
        super.onEventMainThread(event, page);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Outside mode "1", tabs switch specialId and specialTab; in mode "1" the base class
        // handles the tab as a normal sort tab.
        if (!TextUtils.equals(specialTabMode, "1")) {
            // Requires a sort tab list, equal tab counts in the top and inline layouts so one
            // index means the same tab in both, a position different from the current one, and a
            // tag containing "_". Selecting the tab that is already selected does nothing.
            if (sortTabList != null && sortTabList.size() > 0 && mTopSortTabLayout.getTabCount() == sortTabLayout.getTabCount() && selectTabPosition != tab.getPosition() && tab.getTag().toString().contains("_")) {
                selectTabPosition = tab.getPosition();
                // Tags are built by updateSpecialTabView2 as id + "_" + tab; for example, "12_hot"
                // gives specialId "12" and specialTab "hot".
                specialId = tab.getTag().toString().split("_")[0];
                specialTab = tab.getTag().toString().split("_")[1];

                // Selects the same position in both layouts so they stay in step; because
                // selectTabPosition is already updated, the onTabSelected calls these trigger fail
                // the position check and do not refresh again.
                mTopSortTabLayout.getTabAt(selectTabPosition).select();
                sortTabLayout.getTabAt(selectTabPosition).select();

                // Shows the refresh indicator, then reloads page 1 for the new special and tab.
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else {
            super.onTabSelected(tab);
        }
    }

    /**
     * Only in mode "1" does this pass the tab list, as JSON, to a parent SpecialHomeFragment;
     * setList there ignores it once its pager has items.
     */
    public void updateSpecialTabView1(JsonObject extra) {
        if (GsonUtils.hasJsonArray(extra, "specialTabList")) {
            try {
                List<SpecialTab> specialList = GsonUtils.fromJsonArray(extra.get("specialTabList"), SpecialTab.class);
                if (specialList != null && TextUtils.equals(specialTabMode, "1")) {
                    if (getParentFragment() instanceof SpecialHomeFragment) {
                        ((SpecialHomeFragment) getParentFragment()).setList(GsonUtils.toJson(specialList));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds at most one banner header and one content header, both from the first specialInfo seen.
     * The banner header is added only when a banner URL exists, and the content header only when
     * the content list is non-empty.
     */
    public void updateSpecialView(JsonObject extra) {
        if (GsonUtils.hasJsonObject(extra, "specialInfo")) {
            try {
                Special special = GsonUtils.fromJson(extra.get("specialInfo"), Special.class);
                if (special != null && this.special == null) {
                    this.special = special;
                    if (!TextUtils.isEmpty(special.getBanner())) {
                        SquareRelativeLayout bannerLayout = (SquareRelativeLayout) LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_banner_layout, mRecyclerView, false);
                        bannerLayout.setSquareWeight(5, 2);
                        mAdapter.addHeaderView(bannerLayout);
                        ImageView mImageView = ViewFindUtils.findView(bannerLayout, R.id.goods_special_goods_list_special_banner_image);
                        GlideUtils.with(activity).load(special.getBanner()).into(mImageView);
                    }
                    if (special.getContent() != null && special.getContent().size() > 0) {
                        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_content_layout, mRecyclerView, false);
                        mAdapter.addHeaderView(contentLayout);
                        ContentInfoLayoutUtils.addContentInfoLayout(contentLayout, special.getContent());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * Outside mode "1", turns each SpecialTab into an object with tag id + "_" + tab and its text,
     * then has the base class build its sort tabs from these. For example, id 12, tab "hot" and
     * text "Hot" become tag "12_hot" and text "Hot".
     */
    public void updateSpecialTabView2(JsonObject extra) {
        if (GsonUtils.hasJsonArray(extra, "specialTabList")) {
            try {
                List<SpecialTab> specialTabList = GsonUtils.fromJsonArray(extra.get("specialTabList"), SpecialTab.class);
                if (specialTabList != null && !TextUtils.equals(specialTabMode, "1")) {
                    JsonArray sortTabList = new JsonArray();

                    for (int i = 0; i < specialTabList.size(); i++) {
                        SpecialTab specialTab = specialTabList.get(i);
                        JsonObject tabJson = new JsonObject();
                        tabJson.addProperty("tag", specialTab.getId() + "_" + specialTab.getTab());
                        tabJson.addProperty("text", specialTab.getText());
                        sortTabList.add(tabJson);
                    }

                    // Writes into the reply's own extra object, so the super.onEventMainThread
                    // call that follows also receives this sortTabList.
                    extra.add("sortTabList", sortTabList);
                    updateSortTabLayout(extra);
                }

            } catch (Exception e) {
            }
        }
    }

}
