/*
 * Lets the user search coupon goods by keyword in the title bar and pick one; the chosen item goes
 * back to the caller as JSON under the "goods" extra with RESULT_OK. Typing alone does not search:
 * the title-bar search button or the keyboard's search key calls onRefresh for page 1, and the
 * RefreshLayout's load-more calls onLoad for the next page. Both send their result or error
 * through onEventMainThread into the inner adapter, which keeps the total page count and the row
 * to mark. The disposable field holds the one pending search, so each new request cancels the one
 * before it.
 */
package cn.drabevex.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsHttpClient;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleGoodsChooseActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TextWatcher {

    /**
     * Latest search subscription; each onRefresh or onLoad replaces it, and onDestroy disposes it
     * so no callback runs after teardown.
     */
    protected Disposable disposable;
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CircleGoodsChooseAdapter mAdapter;
    private EditText searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);

        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(this, R.id.swipe_target);

        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        // The extra selects the search bar layout passed to setSearchAction; a missing or empty
        // value means "2", and only "2" also gets a back button on the left.
        String searchLayoutMode = getIntent().getStringExtra("searchLayoutMode");
        if(TextUtils.isEmpty(searchLayoutMode)){
            searchLayoutMode = "2";
        }
        if (TextUtils.equals(searchLayoutMode, "2")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        }

        searchView = mTitleBar.setSearchAction(searchLayoutMode, null);
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight()*2, 0);
        searchView.addTextChangedListener(this);
        searchView.setHint("");
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setCursorVisible(true);
        // The tag starts at "0"; afterTextChanged puts it back to "0" whenever the field is
        // cleared.
        searchView.setTag(R.string.app_name, "0");
        searchView.setSelection(searchView.getText().length());
        // The keyboard's search key starts a page-1 search and returning true consumes it; any
        // other action returns false and gets the default handling.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRefreshLayout.setRefreshing(true);
                    onRefresh();
                    return true;
                }
                return false;
            }
        });

        mAdapter = new CircleGoodsChooseAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        // Pull-down calls onRefresh, and load-more on the RecyclerView calls onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(this)) {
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
    protected void onPause() {
        super.onPause();
        // Only the pull-to-refresh spinner is stopped here; a pending request keeps running until
        // onDestroy or the next search.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(this)){
            return;
        }
        if(searchView == null || TextUtils.isEmpty(searchView.getText())){
            mLoadingLayout.hide();
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            LoadingDialogFragment.dismissCurrent(this);
            return;
        }
        LoadingDialogFragment.newInstance().show(this);
        String searchKey = searchView.getText().toString();
        // Cancels a refresh or load still in flight so only the newest response reaches the
        // adapter.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = GoodsHttpClient.goodsSearchListV3(this, "", "coupon", "", searchKey, mAdapter.getPageSize(), 1, 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>(){
                    @Override
                    public void accept(EasyListEvent<Goods> listEvent) throws Throwable {
                        onEventMainThread(listEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(this)){
            return;
        }
        if(searchView == null || TextUtils.isEmpty(searchView.getText())){
            mLoadingLayout.hide();
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            LoadingDialogFragment.dismissCurrent(this);
            return;
        }
        String searchKey = searchView.getText().toString();
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = GoodsHttpClient.goodsSearchListV3(this, "", "coupon", "", searchKey, mAdapter.getPageSize(), mAdapter.getPage()+1, mAdapter.getTotalPage())
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>(){
                    @Override
                    public void accept(EasyListEvent<Goods> listEvent) throws Throwable {
                        onEventMainThread(listEvent, mAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), mAdapter.getPage()+1);
                    }
                });
    }

    /**
     * Feeds a response to the adapter. Page 1 first clears mamaBeginItemId and resets the marked
     * position to -1, so a new search does not keep the old marker. An extra that is a JsonObject
     * may carry totalPage, stored for the next onLoad, and a non-empty mamaBeginItemId, which
     * convert uses to mark one row. setPageItems then takes the code, message and list with the
     * views, and gets onInitData as its retry action.
     */
    public void onEventMainThread(EasyListEvent<Goods> listEvent, int page) {
        if(ActivityUtils.isDestroyed(this)){
            return;
        }
        LoadingDialogFragment.dismissCurrent(CircleGoodsChooseActivity.this);
        if(page == 1){
            mAdapter.setMamaBeginItemId("");
        }
        if(listEvent != null && listEvent.extra instanceof JsonObject){
            JsonObject jsonObject = (JsonObject)listEvent.extra;
            if(GsonUtils.has(jsonObject, "totalPage")){
                mAdapter.setTotalPage(jsonObject.get("totalPage").getAsInt());
            }
            if(!TextUtils.isEmpty(GsonUtils.get(jsonObject, "mamaBeginItemId", ""))){
                mAdapter.setMamaBeginItemId(jsonObject.get("mamaBeginItemId").getAsString());
            }
        }
        mAdapter.setPageItems(CircleGoodsChooseActivity.this, mLoadingLayout, mRefreshLayout, mRecyclerView, listEvent.code, listEvent.message, listEvent.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            searchView.setTag(R.string.app_name, "0");
        }
    }

    /**
     * Adapter for circle_goods_choose_item rows that, besides paging, tracks which row shows the
     * mark title and returns the tapped item.
     */
    class CircleGoodsChooseAdapter extends CommonHeaderFooterAdapter<Goods> {

        private EasyActivity activity;
        private int totalPage;
        private String mamaBeginItemId;
        /**
         * Adapter position of the first bound row matching mamaBeginItemId, or -1 until one is
         * found.
         */
        private int mamaBeginItemPosition;

        public CircleGoodsChooseAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_goods_choose_item);
            this.activity = activity;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setMamaBeginItemId(String mamaBeginItemId) {
            this.mamaBeginItemId = mamaBeginItemId;
            this.mamaBeginItemPosition = -1;
        }

        @Override
        public void convert(ViewHolder holder, final Goods item, final int position) {
            if (item == null) {
                return;
            }
            // Only the first image is shown; goods with no images show the placeholder.
            if (item.getImg() != null && item.getImg().size() > 0) {
                GlideUtils.with(activity).load(item.getImg().get(0)).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.circle_goods_choose_item_logo));
            } else {
                GlideUtils.with(activity).load((String) null).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.circle_goods_choose_item_logo));
            }

            // The first bound row whose itemId equals mamaBeginItemId and whose itemFrom is
            // "alimama" fixes the position; e.g. if that row is at position 7, only position 7
            // shows the mark title from then on, until setMamaBeginItemId resets it to -1.
            if(mamaBeginItemPosition == -1 && TextUtils.equals(item.getItemId(), mamaBeginItemId) && TextUtils.equals(item.getItemFrom(), "alimama")){
                mamaBeginItemPosition = position;
            }
            holder.setVisible(R.id.goods_search_list_mark_title, mamaBeginItemPosition == position);
            // The name line is the market-type, pre-sale and activity spans followed by the plain
            // goods name, appended in that order.
            holder.setText(R.id.circle_goods_choose_item_goods_name, GoodsUtils.getItemMarketTypeSpanny(activity, item));
            holder.append(R.id.circle_goods_choose_item_goods_name, GoodsUtils.getPreSaleSpanny(activity, item));
            holder.append(R.id.circle_goods_choose_item_goods_name, GoodsUtils.getActivitySpanny(activity, item));
            holder.append(R.id.circle_goods_choose_item_goods_name, item.getGoodsName());

            // Description line: price tips, then "￥" and the couponed price in the coupon color
            // with the price at 18dp, then a space and the coupon value formatted into
            // goods_list_item_tips_coupon_info, also in that color.
            holder.setText(R.id.circle_goods_choose_item_goods_desc, new Spanny(GoodsUtils.getPriceTips(activity, item)).append("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(18, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(" ").append(String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are ignored so the result is set and finish called once;
                    // otherwise the tap is logged and the item returned as JSON.
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    AppAgentUtils.onEvent(activity, "CIRCLE_GOODS_CHOOSE_ITEM", "CIRCLE_GOODS_CHOOSE_ITEM");
                    CircleGoodsChooseActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("goods", GsonUtils.toJson(item)));
                    CircleGoodsChooseActivity.this.finish();
                }
            });
        }
    }
}
