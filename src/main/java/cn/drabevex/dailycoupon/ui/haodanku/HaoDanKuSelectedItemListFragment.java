/*
 * Shows a paged, single-column list of shareable coupon posts fetched from a remote endpoint.
 * Refresh and load-more both build a POST through selectedItemList and cancel any request still in
 * flight on the shared disposable. They route success or failure into onEventMainThread1 together
 * with a page number. That method reads an optional openClickUrl flag from the response extras and
 * converts the JSON list into HaoDanKuGoods. It then hands everything to the adapter's
 * setPageItems, which updates the loading, refresh and recycler views. The inner adapter renders
 * each post with its avatar, copy text, up to three images, prices and commission line, and
 * handles share, copy and click actions.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HaoDanKuSelectedItemListFragment extends GoodsListFragment {
    /**
     * Created in onViewCreated. onLoad and selectedItemList read its page and page size, so
     * requests depend on it existing.
     */
    protected HaoDanKuSelectedItemListAdapter mAdapter2;

    public HaoDanKuSelectedItemListFragment() {
        put("rightAction", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter2 = new HaoDanKuSelectedItemListAdapter(activity);
        // A staggered grid with one span gives a single vertical column.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setBackgroundResource(R.color.easy_activity_background);
        mRecyclerView.setAdapter(mAdapter2);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the image loads deferred during the scroll are resumed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.resumeRequests(activity);
                }
                // 滑动的时候，Glide暂停加载图片
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.pauseRequests(activity);
                }
            }
        });

        mRefreshLayout.setPreloadEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        // This fragment serves as both the pull-to-refresh handler and the load-more handler tied
        // to mRecyclerView.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows read the avatar preference and the logged-in user at bind time. Rebinding here
        // makes changes made on other screens show when returning.
        if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The previous request is cancelled so that only the newest response reaches the list.
        // Without this, a slow earlier reply could overwrite newer data.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Refresh always asks for page 1. A failure is turned into an event with code -1, the
        // exception message and no list, so success and failure go through the same handler.
        disposable = selectedItemList(activity, 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> easyListEvent) throws Throwable {
                onEventMainThread1(easyListEvent, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                onEventMainThread1(new EasyListEvent<>(-1, e.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoad() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The next page is the adapter's current page plus one: after page 2 has loaded, page 3 is
        // requested. The page passed to the handler is read from the adapter again when the
        // response arrives.
        disposable = selectedItemList(activity, mAdapter2.getPage() + 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> easyListEvent) throws Throwable {
                onEventMainThread1(easyListEvent, mAdapter2.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                onEventMainThread1(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter2.getPage() + 1);
            }
        });
    }

    /**
     * Request parameters start from the activity's parsed arguments. On top of these, count is set
     * to the adapter's page size and page is set to the requested page, clamped so that 0 or a
     * negative value sends "1".
     */
    public EasyHttpPost selectedItemList(EasyActivity activity, int page) {
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("count", mAdapter2.getPageSize() + "");
        params.put("page", page < 1 ? "1" : page + "");
        return ((EasyHttpPost) EasyHttp.post(activity).url("/api/daogouCommon/selectedItem")).params(params);
    }

    public void onEventMainThread1(EasyListEvent<JsonObject> easyListEvent, int page) {
        // A response that arrives after the fragment is detached is dropped so that no views are
        // touched.
        if (!isAdded()) {
            return;
        }

        // 处理额外数据信息
        if (easyListEvent != null && easyListEvent.extra != null && easyListEvent.extra instanceof JsonObject) {
            JsonObject extra = (JsonObject) easyListEvent.extra;
            // When the extras lack the flag, the adapter keeps its previous value. A value of 1
            // makes item clicks open the coupon link.
            if (GsonUtils.has(extra, "openClickUrl")) {
                mAdapter2.setOpenClickUrl(extra.get("openClickUrl").getAsInt());
            }
        }

        // The code, message, converted list and page go to setPageItems in one call. Its retry
        // click re-runs onInitData. The event itself is dereferenced here without a null check.
        mAdapter2.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, easyListEvent.code, easyListEvent.message, HaoDanKuUtils.parseJsonListToGoodsList(activity, easyListEvent.list), page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    /**
     * Binds one post per row from the item_list_item layout and holds the state its click handlers
     * need.
     */
    class HaoDanKuSelectedItemListAdapter extends CommonHeaderFooterAdapter<HaoDanKuGoods> {
        /**
         * Records the last item whose share button was tapped, readable through getShareItem.
         */
        protected HaoDanKuGoods shareItem;
        /**
         * Stays 0 until a response sets it, and 0 sends item clicks to the goods detail page.
         */
        protected int openClickUrl;

        public HaoDanKuSelectedItemListAdapter(EasyActivity activity) {
            super(activity, R.layout.haodanku_selected_item_list_item);
        }

        public HaoDanKuGoods getShareItem() {
            return shareItem;
        }

        public void setOpenClickUrl(int openClickUrl) {
            this.openClickUrl = openClickUrl;
        }

        /**
         * Builds the image list for sharing. For a post with 3 images, the result is [empty
         * placeholder, goods with image 1, goods with image 2], so image 0 is never shared as its
         * own entry.
         */
        public List<Goods> parseToShareGoodsList(HaoDanKuGoods item) {
            List<Goods> data = new ArrayList<>();
            data.add(new HaoDanKuGoods()); // 0位占位
            // 忽略0位
            if (item.getImg() != null && item.getImg().size() > 0) {
                for (int i = 1; i < item.getImg().size(); i++) {
                    final HaoDanKuGoods cur = new HaoDanKuGoods();
                    final List<String> imgs = new ArrayList<>();
                    imgs.add(item.getImg().get(i));
                    cur.setImg(imgs);
                    data.add(cur);
                }
            }
            return data;
        }

        @Override
        public void convert(ViewHolder holder, final HaoDanKuGoods item, int position) {
            if (item == null) {
                return;
            }
            // Uses the fragment's title argument as the poster name, or the fixed fallback when
            // that argument is empty.
            final String name = TextUtils.isEmpty(getArguments().getString("title")) ? "优惠券精选" : getArguments().getString("title") ;
            // Shows the avatar stored in preferences, or the launcher icon when none is stored.
            final String avatar = PreferencesUtils.get(activity, "haodanku_user_avatar", "");

            // 加载图标
            GlideUtils.with(activity)
                    .load(TextUtils.isEmpty(avatar) ? R.mipmap.ic_launcher : avatar)
                    .circleCrop()
                    .into((ImageView) holder.getView(R.id.haodanku_selected_item_list_item_image));

            holder.setTextFt(R.id.haodanku_selected_item_list_item_name, name);
            holder.setTextFt(R.id.haodanku_selected_item_list_item_time, item.getCreateAt());
            // Adds fixed ordering instructions after the post's copy content, so the displayed
            // text is longer than the content alone.
            holder.setTextFt(R.id.haodanku_selected_item_list_item_content,
                    item.getCopyContent() + "\n\n" +
                            "【下单方法】识别图中二维码，\n" +
                            "複制里面信息，进入【Tao宝】即可抢购");

            holder.setOnClickListener(R.id.haodanku_selected_item_list_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped item before sharing so it can be read later through
                    // getShareItem.
                    shareItem = item;
                    AliMamaUtils.shareGoodsList(activity,
                            item.getCopyContent().toString(),
                            "",
                            parseToShareGoodsList(item)
                    );
                }
            });

            holder.setOnClickListener(R.id.haodanku_selected_item_list_item_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(activity, R.string.social_copy_success);
                    // Copies the rendered text of the content view, which includes the appended
                    // instructions and not just the copy content.
                    ClipboardUtils.copyToClipboard(activity, ((TextView) holder.getView(R.id.haodanku_selected_item_list_item_content)).getText().toString());
                }
            });

            // The first image is used as the goods logo. Without images, the logo is cleared so a
            // recycled row does not keep the image from an older item.
            if (item.getImg() != null && item.getImg().size() > 0) {
                GlideUtils.with(activity).load(item.getImg().get(0)).centerCrop().into((ImageView) holder.getView(R.id.goods_list_item_logo));
            } else {
                holder.setImageDrawable(R.id.goods_list_item_logo, null);
            }
            // The name line is built as market-type span, then presale span, then activity span,
            // then the goods name.
            holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getItemMarketTypeSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getPreSaleSpanny(activity, item));
            holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getActivitySpanny(activity, item));
            holder.appendFt(R.id.goods_list_item_goodsname, item.getGoodsName());

            // 设置可分享返利信息
            String commission = DaogouPartnerUtils.getCommissionMoney(activity, item);
            // There are three cases. A known commission is shown. Otherwise, a logged-in user sees
            // the maximum commission computed from the couponed price and rebate percent.
            // Otherwise, the line is emptied and made INVISIBLE, so it still takes its space in
            // the layout.
            if (!TextUtils.isEmpty(commission)) {
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), commission));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else if (UserBaseUtils.getCurUser(activity, false) != null) {
                // The couponed price string must parse as a number, because Double.parseDouble
                // throws on text it cannot read.
                String max = DaogouPartnerUtils.getCommissionMoneyMax(activity, Double.parseDouble(GoodsUtils.getCouponedPrice(item)), item.getFanLiPercent());
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), max));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else {
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            }

            // 设置优惠券信息
            if (item.getCouponValue() > 0) {
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
                holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)));
                holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView olderPrice = holder.getView(R.id.goods_list_item_sale_price);
                // setFlags replaces all paint flags with just strike-through and anti-aliasing.
                olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                olderPrice.setText("￥" + GoodsUtils.getSalePrice(item));
            } else {
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
                holder.setText(R.id.goods_list_item_coupon_info, "");
                holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView olderPrice = holder.getView(R.id.goods_list_item_sale_price);
                // The strike flag is set here too so that a recycled row gets the same paint state
                // in either branch.
                olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                olderPrice.setText("");
            }

            holder.setOnClickListener(R.id.goods_list_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps are ignored so the target screen opens only once.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // 开启优惠券地址时，进行优惠券地址跳转
                    if (openClickUrl == 1 && !TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())) {
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                        AliMamaUtils.openUrl(activity, item);
                    } else {
                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + item.getItemId());
                    }
                }
            });

            // 设置图片
            if (item.getImg() != null && item.getImg().size() > 0) {
                // There are three fixed image slots, found by resource name with suffix 0 to 2.
                // With 2 images, slots 0 and 1 load and get tap handlers, and slot 2 is cleared.
                for (int i = 0; i < 3; i++) {
                    final int imageId = ResourceUtils.getId(activity, "haodanku_selected_item_list_item_image_" + i);
                    if (i < item.getImg().size()) {
                        GlideUtils.with(activity).load(item.getImg().get(i)).fitCenter().isSquareImage(false).into((ImageView) holder.getView(imageId));
                        // The loop index is copied to a final variable so each tap handler opens
                        // the viewer at its own image.
                        final int index = i;
                        holder.setOnClickListener(imageId, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                // Opens the image viewer at the tapped index. The post's full
                                // image list is passed as URL-encoded JSON.
                                EasyTypeAction.startAction(activity, "", "class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "index=" + index + "&_integer=index&list=" + Uri.encode(GsonUtils.toJson(item.getImg())));
                            }
                        });
                    } else {
                        // Unused slots are cleared and lose their tap handler, because views are
                        // reused from earlier rows.
                        holder.setImageDrawable(imageId, null);
                        holder.getView(imageId).setOnClickListener(null);
                    }
                }
            } else {
                // A post with no images clears all three slots the same way.
                for (int i = 0; i < 3; i++) {
                    final int imageId = ResourceUtils.getId(activity, "haodanku_selected_item_list_item_image_" + i);
                    holder.setImageDrawable(imageId, null);
                    holder.getView(imageId).setOnClickListener(null);
                }
            }
        }
    }
}
