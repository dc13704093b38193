/*
 * Shows the goods of one shop, with a header card holding that shop's logo, name, type and three
 * rating lines above the inherited goods list. Arguments carry the shop id, plus the shop and a
 * goods item as JSON. onViewCreated decodes them and builds the header. onRefresh and onLoad then
 * fetch coupon goods page by page through ShopHttpClient. Every result, or a failure wrapped as an
 * event, passes through onEventMainThread, which runs the parent list handling and then fills the
 * header.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class ShopGoodsListFragment extends GoodsListFragment {
    public ShopGoodsListFragment() {
        // Registers the three argument keys read back in onViewCreated, with an empty id and the
        // JSON of the not-yet-set shop and goods fields as defaults.
        put("shopId", "");
        put("shop", GsonUtils.toJson(shop));
        put("goods", GsonUtils.toJson(goods));
    }

    protected LinearLayout goodsDetailShopLayout;
    protected ImageView goodsDetailShopIcon;
    protected TextView goodsDetailShopName;
    protected TextView goodsDetailShopType;

    /**
     * Sent unchanged as the shopId parameter of every page request.
     */
    protected String shopId;
    /**
     * Null unless a non-empty shop JSON argument was given; while null the header card is never
     * filled.
     */
    protected Shop shop;
    protected Goods goods;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shopId = getArguments().getString("shopId");

        // An empty or missing string leaves the field null instead of being parsed.
        String shopStr = getArguments().getString("shop");
        if (!TextUtils.isEmpty(shopStr)) {
            shop = GsonUtils.fromJson(shopStr, Shop.class);
        }
        String goodsStr = getArguments().getString("goods");
        if (!TextUtils.isEmpty(goodsStr)) {
            goods = GsonUtils.fromJson(goodsStr, Goods.class);
        }

        mTitleBar.setTitle(R.string.shop_goods_list_title);

        // Inflated against the list view but not attached to it, so the adapter can take it as a
        // header.
        View view1 = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, mRecyclerView, false);
        goodsDetailShopLayout = ViewFindUtils.findView(view1, R.id.goods_detail_shop_layout);
        goodsDetailShopIcon = ViewFindUtils.findView(view1, R.id.goods_detail_shop_icon);
        goodsDetailShopName = ViewFindUtils.findView(view1, R.id.goods_detail_shop_name);
        goodsDetailShopType = ViewFindUtils.findView(view1, R.id.goods_detail_shop_type);

        // Headers go in this order: a divider strip, the shop card, then another strip, so the
        // card sits between two strips above the goods.
        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
        mAdapter.addHeaderView(view1);
        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) return;
        // Cancels any request still in flight so a late response to an older request cannot
        // overwrite this one.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

        // Always asks for page 1 with the adapter's page size. A failure becomes an event with
        // code -1 and the error message, sent to the same handler, so both outcomes take one path.
        disposable = ShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> goodsEasyListEvent) throws Throwable {
                        onEventMainThread(goodsEasyListEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) return;
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

        // Requests the page after the adapter's current one, e.g. page 3 when two pages are
        // loaded, and reports either outcome under that same page number.
        disposable = ShopHttpClient.shopGoodsList(activity, "coupon", sortType, shopId, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListEvent<Goods>>() {
                    @Override
                    public void accept(EasyListEvent<Goods> goodsEasyListEvent) throws Throwable {
                        onEventMainThread(goodsEasyListEvent, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onEventMainThread(EasyListEvent<Goods> goodsEasyListEvent, int page) {
        super.onEventMainThread(goodsEasyListEvent, page);

        mAdapter.addItem(goods);
        if (mAdapter.getList().size() < mAdapter.getPageSize()) {
            mLoadingLayout.hide();
            mAdapter.addItem(goods);
        }

        // Runs after every page result, success or failure, so the card is filled once a first
        // result arrives.
        updateShopInfoLayout();
    }

    public void updateShopInfoLayout() {
        if (shop != null) {
            // Hides the card's open-shop button; this screen is already the shop's own list.
            ViewFindUtils.setVisibility(goodsDetailShopLayout, R.id.goods_detail_shop_open_btn, View.GONE);

            goodsDetailShopLayout.setVisibility(View.VISIBLE);
            HanziFantiUtils.setTextFt(goodsDetailShopName, shop.getShopName());
            goodsDetailShopType.setText(GoodsUtils.getShopTypeSpanny(activity, shop).append(" "));
            GlideUtils.with(activity).load(shop.getShopLogo()).placeholder(R.drawable.image_default).into(goodsDetailShopIcon);

            // Types 1, 2 and 3 pick the dsr, service and ship lines in ShopUtils.getShopScoreDesc.
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_dsr, ShopUtils.getShopScoreDesc(activity, shop, 1));
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_service, ShopUtils.getShopScoreDesc(activity, shop, 2));
            ViewFindUtils.setText(goodsDetailShopLayout, R.id.goods_detail_shop_score_ship, ShopUtils.getShopScoreDesc(activity, shop, 3));
        }
    }
}
