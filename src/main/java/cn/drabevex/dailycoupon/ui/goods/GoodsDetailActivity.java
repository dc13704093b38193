/*
 * Shows the detail page for one goods item. onCreate needs a non-empty "itemId" extra and finishes
 * at once without it. It builds a RecyclerView whose rows are description images, stacked under
 * header views for the goods summary, description, optional comment invite, shop card,
 * recommendations and an image-section title. onInitData either shows a no-network retry or calls
 * onRefresh, which fetches the goods through GoodsHttpClient.goodsDetailV3 (or replays the cached
 * mGoods) and passes every outcome to onEventMainThread. A successful load fills the headers, then
 * updateGoodsExtraInfo fetches more data, merges it into mGoods, redraws the same views and starts
 * the shop and description-image requests. Clicks, long clicks and activity results are routed by
 * view id or request code to copy, buy, share, shop and video actions.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.shop.Shop;
import cn.drabevex.dailycoupon.ui.shop.ShopUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ErrorTipsUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.HtmlUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.video.VideoPlayView;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.comment.CommentInviteLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import com.dalviria.easyandroid.view.squareview.SquareImageView;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * The activity is its own refresh, click and long-click listener, so onClick and onLongClick tell
 * callers apart only by view id. The header views are inflated once in onCreate and refilled in
 * place on every load. The goods they show is the shared mGoods.
 */
public class GoodsDetailActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener {
    protected LoadingLayout mLoadingLayout;
    protected com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout mRefreshLayout;
    protected TitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected CommonHeaderFooterAdapter<JsonObject> mAdapter;
    /**
     * Holds the "itemId" extra until the first successful load, then the id reported by the
     * server, which later requests use through mGoods.
     */
    protected String itemId;
    /**
     * Starts at 0, so the first refreshTitleBar call with 1 or 2 always applies its style; after
     * that it records the style last applied.
     */
    protected int titlebarState;
    protected EasyBannerLayout goodsImageBanner;
    protected View goodsDetailGoodsView;
    protected LinearLayout goodsDetailCouponInfoLayout;
    protected TextView goodsDetailCouponTips;
    protected TextView goodsDetailCouponInfo;
    protected View goodsDetailCommissionLayout;
    protected TextView goodsDetailCommissionInfo;
    protected TextView goodsDetailCommissionTips;
    protected TextView goodsDetailCouponedPrice;
    protected TextView goodsDetailSaleQtyInfo;
    protected TextView goodsDetailSalePrice;
    protected TextView goodsDetailShopName;
    protected TextView goodsDetailShopType;
    protected ImageView goodsDetailShopIcon;
    protected View goodsDetailPicMarkTitleView;
    protected TextView goodsDetailBottomTips;
    protected View goodsDetailBottomBack;
    protected View goodsDetailBottomcopyTaoToken;
    protected TextView goodsDetailBottomShare;
    protected TextView goodsDetailBottomBuy;
    protected VideoPlayView videoPlayView;
    /**
     * Null until onEventMainThread accepts a successful event. Once set, onRefresh replays it
     * instead of requesting the detail again, and the click handlers stop being no-ops.
     */
    protected Goods mGoods;
    protected CommentInviteLayout commentInviteLayout;
    protected View goodsDetailGoodsDescriptionView;
    /**
     * Starts as an empty container that is already added as a header; its divider and description
     * children are added only when a non-empty description arrives.
     */
    protected LinearLayout goodsDetailGoodsDescriptionParentView;
    protected TextView goodsDetailGoodsDescription;
    /**
     * Same lazy container as the description parent; the shop card goes in only once a Shop is
     * available.
     */
    protected LinearLayout goodsDetailShopParentView;
    protected View goodsDetailShopView;
    protected View goodsRecommendView;
    /**
     * Set only by updateGoodsShopInfo when a Shop arrives; the open-shop click is ignored while it
     * is null.
     */
    protected Shop shop;
    protected RecyclerView goodsRecommendRecyclerView;
    /**
     * Filled at most once: updateGoodsRecommendInfo does nothing once this list holds items.
     */
    protected GoodsListAdapter<Goods> goodsRecommendListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);

        // The page cannot load without an id, so an empty or missing extra ends the activity
        // before any view is bound.
        itemId = getIntent().getStringExtra("itemId");
        if(TextUtils.isEmpty(itemId)){
            finish();
            return;
        }
        // A non-empty "uid" extra is stored under the "USER_TMP_MASTER_ID" preference; an empty
        // one leaves any stored value unchanged.
        if (getIntent().hasExtra("uid") && !TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            PreferencesUtils.set(this, "USER_TMP_MASTER_ID", getIntent().getStringExtra("uid"));
        }

        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(this, R.id.swipe_target);

        // Pull-to-refresh is turned off, so onRefresh runs only from onInitData here.
        mRefreshLayout.setRefreshEnabled(false);
        // The adapter's own rows are the description images. Each item carries "img", plus "width"
        // and "height" as strings.
        mAdapter = new CommonHeaderFooterAdapter<JsonObject>(this, R.layout.goods_detail_desc_image_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                if (item != null) {
                    // Integer.parseInt throws on a non-numeric width or height, and a missing key
                    // makes get return null.
                    int width = Integer.parseInt(item.get("width").getAsString());
                    int height = Integer.parseInt(item.get("height").getAsString());
                    // The same width and height go both to Glide's override and to the
                    // SquareImageView, so the request size and the view's sizing come from one
                    // pair of numbers.
                    GlideUtils.with(activity).load(item.get("img").getAsString()).override(width, height).into((ImageView) holder.getView(R.id.goods_detail_desc_image_item_image));
                    ((SquareImageView) holder.getView(R.id.goods_detail_desc_image_item_image)).setSquareWeight(width, height);
                }
            }
        };
        // Keeps five offscreen rows so scrolling back over images does not rebind them at once.
        mRecyclerView.setItemViewCacheSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        goodsDetailBottomTips = ViewFindUtils.findView(this, R.id.goods_detail_bottom_tips);
        goodsDetailBottomBack = ViewFindUtils.findView(this, R.id.goods_detail_bottom_back);
        goodsDetailBottomcopyTaoToken = ViewFindUtils.findView(this, R.id.goods_detail_bottom_copy_taokoken);
        goodsDetailBottomShare = ViewFindUtils.findView(this, R.id.goods_detail_bottom_share);
        goodsDetailBottomBuy = ViewFindUtils.findView(this, R.id.goods_detail_bottom_buy);

        ViewFindUtils.setOnClickListener(this, R.id.goods_detail_bottom_back, this);
        ViewFindUtils.setOnClickListener(this, R.id.goods_detail_bottom_copy_taokoken, this);
        ViewFindUtils.setOnClickListener(this, R.id.goods_detail_bottom_buy, this);
        ViewFindUtils.setOnClickListener(this, R.id.goods_detail_bottom_share, this);

        // Inflating with the RecyclerView as parent but attachToRoot false gives the header proper
        // layout params while leaving the adding to addHeaderView.
        goodsDetailGoodsView = (View) LayoutInflater.from(this).inflate(R.layout.goods_detail_goods_layout, mRecyclerView, false);
        videoPlayView = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_view);
        goodsDetailCouponInfoLayout = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info_layout);
        goodsDetailCouponTips = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info_tips);
        goodsDetailCouponInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_coupon_info);
        goodsDetailCommissionLayout = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_layout);
        goodsDetailCommissionInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_info);
        goodsDetailCommissionTips = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_commission_tips);
        goodsDetailCouponedPrice = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_couponed_price);
        goodsDetailSalePrice = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_sale_price);
        goodsDetailSaleQtyInfo = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_saleqty_info);
        goodsImageBanner = ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_img_layout);

        // The banner pages through the image URLs passed to setItems in onEventMainThread and
        // updateGoodsExtraInfo.
        goodsImageBanner.setEasyBannerAdapter(new CommonLoopAdapter<String>(GoodsDetailActivity.this, R.layout.goods_detail_image_item_layout) {
            @Override
            public void convert(ViewHolder holder, String item, int realPosition) {
                if (item != null) {
                    GlideUtils.with(activity).load(item).into((ImageView) holder.findView(R.id.goods_detail_image_item_img));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image viewer at the tapped picture. The query string carries
                        // realPosition as index and the whole banner list as URL-encoded JSON, so
                        // the viewer can page through every image.
                        EasyTypeAction.startAction(activity, "", "class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "index=" + realPosition + "&_integer=index&list=" + Uri.encode(GsonUtils.toJson(getList())));
                    }
                });
            }
        });

        // These listeners are set on views inside the header, not on the activity layout, because
        // the header is inflated separately and the activity's own lookup would not see it.
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_commission_tips, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_coupon_info_get_coupon, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_layout, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video, this);
        ViewFindUtils.setOnClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image, this);
        ViewFindUtils.setOnLongClickListener(goodsDetailGoodsView, R.id.goods_detail_goods_name, this);
        // The order of the addHeaderView calls from here on fixes the order on screen: summary,
        // description, optional invite, price-trend hook, shop, recommendations, then the image
        // title, with the image rows last.
        mAdapter.addHeaderView(goodsDetailGoodsView);

        // Reuses the shop parent layout as an empty LinearLayout. The description view itself is
        // inflated now but stays detached until updateGoodsDescriptionInfo adds it.
        goodsDetailGoodsDescriptionParentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_parent_layout, mRecyclerView, false);
        goodsDetailGoodsDescriptionView = (View) LayoutInflater.from(this).inflate(R.layout.goods_detail_description_layout, mRecyclerView, false);
        goodsDetailGoodsDescription = ViewFindUtils.findView(goodsDetailGoodsDescriptionView, R.id.goods_detail_description);
        mAdapter.addHeaderView(goodsDetailGoodsDescriptionParentView);

        commentInviteLayout = (CommentInviteLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_invite_layout, mRecyclerView, false);
        // The invite and its divider are added only when showByTimes() returns 1; any other value
        // leaves both out of the list.
        if (commentInviteLayout.showByTimes() == 1) {
            mAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
            mAdapter.addHeaderView(commentInviteLayout);
        }

        // The method is empty in this class, so no price-trend header is added unless a subclass
        // overrides it.
        addHeaderPriceTrendView();

        goodsDetailShopParentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_parent_layout, mRecyclerView, false);
        goodsDetailShopView = (View) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_layout, mRecyclerView, false);
        goodsDetailShopIcon = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_icon);
        goodsDetailShopName = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_name);
        goodsDetailShopType = ViewFindUtils.findView(goodsDetailShopView, R.id.goods_detail_shop_type);
        ViewFindUtils.setOnClickListener(goodsDetailShopView, R.id.goods_detail_shop_open_btn, this);
        mAdapter.addHeaderView(goodsDetailShopParentView);

        goodsRecommendView = (View) LayoutInflater.from(this).inflate(R.layout.goods_detail_recommend_layout, mRecyclerView, false);
        goodsRecommendRecyclerView = ViewFindUtils.findView(goodsRecommendView, R.id.goods_detail_recommend_recyclerview);
        // GoodsListAdapter takes "1" as its second constructor argument, passed here unchanged.
        goodsRecommendListAdapter = new GoodsListAdapter<>(this, "1");
        // A two-column grid. Nested scrolling is off so that this inner list does not scroll on
        // its own, and the outer RecyclerView handles the gestures.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        goodsRecommendRecyclerView.setLayoutManager(layoutManager);
        goodsRecommendRecyclerView.setNestedScrollingEnabled(false);
        goodsRecommendRecyclerView.setBackgroundResource(R.color.white);
        goodsRecommendRecyclerView.setAdapter(goodsRecommendListAdapter);
        ViewFindUtils.setText(goodsRecommendView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_recommend));
        mAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
        mAdapter.addHeaderView(goodsRecommendView);

        // The image-section title is the last header, so it sits directly above the first
        // description image row.
        goodsDetailPicMarkTitleView = (View) LayoutInflater.from(this).inflate(R.layout.goods_list_mark_title_layout, mRecyclerView, false);
        ViewFindUtils.setText(goodsDetailPicMarkTitleView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_pic));
        mAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
        mAdapter.addHeaderView(goodsDetailPicMarkTitleView);
    }

    /**
     * Switches between two title bar styles. 1 is a transparent, untitled bar over a translucent
     * status bar in light mode, for when the image banner sits behind it. 2 is a solid titled bar
     * with a matching status bar colour in dark mode. Each branch runs only when the state
     * changes, so calling with 1 twice styles the bar once. Other values change nothing.
     */
    public void refreshTitleBar(int state) {
        if (state == 1 && titlebarState != 1) {
            titlebarState = state;
            mTitleBar.setTitle(" ");
            mTitleBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            // Both styles install a back action with the same padding dimension; they differ only
            // in the second offset, 6 dp here and 0 in style 2.
            mTitleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dp2px(this, 6), new TitleBar.BackAction(this));
            StatusBarUtils.setTranslucentForImageView(this, 0, null);
            StatusBarUtils.setLightMode(this);
        }

        if (state == 2 && titlebarState != 2) {
            titlebarState = state;
            mTitleBar.setTitle(R.string.goods_detail_title);
            mTitleBar.setBackgroundResource(R.color.titlebar_background);
            mTitleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, new TitleBar.BackAction(this));
            StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.titlebar_background), 0);
            StatusBarUtils.setDarkMode(this);
        }
    }

    @Override
    public void onInitData() {
        // With a connection it shows the loading text, uses the transparent bar and starts
        // loading. Without one, nothing can go behind the bar, so it shows the solid bar, hides
        // the list and offers a retry that runs this check again.
        if (NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");
            refreshTitleBar(1);
            onRefresh();
        } else {
            refreshTitleBar(2);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hasInit comes from the base class. Every lifecycle forward to the video player is
        // skipped until the base activity has initialised.
        if(hasInit && videoPlayView != null) {
            videoPlayView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the 4-second banner rotation that onPause stops; startLoopWhenMultiple is the
        // call used wherever the banner loop starts.
        if(goodsImageBanner != null) goodsImageBanner.startLoopWhenMultiple(4000);
        if(hasInit && videoPlayView != null) {
            videoPlayView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh spinner so that it is not still showing on return.
        mRefreshLayout.setRefreshing(false);
        if(goodsImageBanner != null) {
            goodsImageBanner.stopLoop();
        }
        if(hasInit && videoPlayView != null) {
            videoPlayView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(hasInit && videoPlayView != null) {
            videoPlayView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // SocialUtils.release runs after super.onDestroy, before the video player is torn down.
        SocialUtils.release(this);
        if(hasInit&& videoPlayView != null) {
            videoPlayView.onDestroy();
        }
    }

    @Override
    public void onRefresh() {
        // Network callbacks or retries can arrive after the activity is gone; returning here
        // avoids touching released views.
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        // A cached goods is fed back as a code-0 event with an empty extra. This skips the detail
        // request, but the recommendations are not re-read from it, and onEventMainThread still
        // triggers the extra-info request.
        if (mGoods != null) {
            onEventMainThread(new EasyObjectEvent<Goods>(0, "", mGoods, ""));
        } else {
            // Both outcomes go to onEventMainThread. A success arrives as the parsed event; a
            // failure is wrapped as code -1 with the exception message and no data, which sends it
            // down the error branch.
            GoodsHttpClient.goodsDetailV3(this, itemId)
                    .observeToEasyObject(Goods.class)
                    .subscribe(new Consumer<EasyObjectEvent<Goods>>() {
                                   @Override
                                   public void accept(EasyObjectEvent<Goods> event) throws Throwable {
                                       onEventMainThread(event);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Throwable {
                                       onEventMainThread(new EasyObjectEvent<Goods>(-1, throwable.getMessage(), null, null));
                                   }
                               }
                    );
        }
    }

    /**
     * Handles every load outcome. The loading and refresh indicators are cleared first whatever
     * the result. Only code 0 with non-null data counts as success; for example, code 0 with null
     * data still shows the error view.
     */
    public void onEventMainThread(EasyObjectEvent<Goods> event) {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        if (event.code == 0 && event.data != null) {
            mGoods = event.data;
            // Later requests use the server's id for this item, which may differ from the id
            // passed in.
            itemId = mGoods.getItemId();
            mRecyclerView.setVisibility(View.VISIBLE);
            // The name line is rebuilt from scratch: set replaces the old text with the
            // market-type span, then the presale span, the activity span and the name are appended
            // in that order.
            ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getItemMarketTypeSpanny(this, mGoods));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getPreSaleSpanny(this, mGoods));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getActivitySpanny(this, mGoods));
            ViewFindUtils.appendFt(goodsDetailGoodsView, R.id.goods_detail_goods_name, mGoods.getGoodsName());
            // The activity line shows when both presale deposit and discount fee are above 0, or
            // when the activity type is above 0 and a description exists. A deposit of 10 with a
            // fee of 0 and activity type 0 hides it.
            ViewFindUtils.setVisible(goodsDetailGoodsView, R.id.goods_detail_activity_desc, (mGoods.getPresale_deposit() > 0 && mGoods.getPresale_discount_fee() > 0) || (mGoods.getActivityType() > 0 && !TextUtils.isEmpty(mGoods.getActivityDesc())));
            ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getPreSaleDescSpanny(this, mGoods));
            ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getActivityDescSpanny(this, mGoods));
            goodsImageBanner.setItems(mGoods.getImg());
            goodsImageBanner.startLoopWhenMultiple(4000);

            // Every successful load, including the replay from onRefresh, is recorded in browsing
            // history.
            GoodsBrowsingHistoryUtils.historyAdd(this, mGoods);

            // The order follows the data: the three local updates use only mGoods and this event,
            // and updateGoodsExtraInfo then issues a further request whose reply repeats them with
            // merged data.
            updateGoodsDescriptionInfo();
            updateGoodsDetailCouponInfo();
            updateGoodsRecommendInfo(event);
            updateGoodsExtraInfo();
        } else {
            // On failure the list is hidden, so the solid bar is used. The message comes from
            // ErrorTipsUtils, with the generic loading-error string as fallback, and the retry
            // goes back through onInitData.
            refreshTitleBar(2);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mLoadingLayout.showText(ErrorTipsUtils.getTipString(this, event.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * Does nothing for a null goods or an empty description, so text shown earlier stays. The
     * childCount check adds the divider and description only the first time, since both
     * onEventMainThread and updateGoodsExtraInfo call this method.
     */
    public void updateGoodsDescriptionInfo() {
        if (mGoods != null && !TextUtils.isEmpty(mGoods.getDescription())) {
            if (goodsDetailGoodsDescriptionParentView.getChildCount() <= 0) {
                goodsDetailGoodsDescriptionParentView.addView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
                goodsDetailGoodsDescriptionParentView.addView(goodsDetailGoodsDescriptionView);
            }
            goodsDetailGoodsDescriptionView.setVisibility(View.VISIBLE);
            // The description passes through HanziFantiUtils.convert before it is parsed as HTML.
            goodsDetailGoodsDescription.setText(HtmlUtils.fromHtml(HanziFantiUtils.convert(this, mGoods.getDescription())));
            goodsDetailGoodsDescription.setOnLongClickListener(this);
        }
    }

    /**
     * Only state 1 gets the purchase UI; any other state hides the buy, share, copy and back
     * actions and shows the bottom tips instead.
     */
    public void updateGoodsDetailCouponInfo() {
        if (mGoods != null) {
            if (mGoods.getState() == 1) {
                String commissionMoney = DaogouPartnerUtils.getCommissionMoney(this, mGoods);
                int partnerState = DaogouPartnerUtils.partnerState(this);

                // The commission row depends on partnerState. At 21 or above it shows this goods'
                // commission. At exactly 20, and at 1 to 19, it shows a maximum commission with
                // different texts. At 0 or below the row collapses. For example, 20 gives the auth
                // text and 5 gives the update text.
                if (partnerState >= 21) {
                    // The commission row is shown or hidden by its layout height, MATCH_PARENT
                    // here and 0 in the last branch, rather than by visibility.
                    goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    goodsDetailCommissionInfo.setText(String.format(getString(R.string.goods_detail_share_commission), commissionMoney));
                    goodsDetailCommissionTips.setText(R.string.goods_detail_share_commission_tips);
                } else if (partnerState == 20) {
                    goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The maximum is computed from the couponed price parsed as a double and
                    // getFanLiPercent(); Double.parseDouble throws if that price string is not
                    // numeric.
                    goodsDetailCommissionInfo.setText(String.format(getString(R.string.goods_detail_share_commission_auth), DaogouPartnerUtils.getCommissionMoneyMax(this, Double.parseDouble(GoodsUtils.getCouponedPrice(mGoods)), mGoods.getFanLiPercent())));
                    goodsDetailCommissionTips.setText(R.string.goods_detail_share_commission_auth_now);
                } else if (partnerState > 0) {
                    goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    goodsDetailCommissionInfo.setText(String.format(getString(R.string.goods_detail_share_commission_update), DaogouPartnerUtils.getCommissionMoneyMax(this, Double.parseDouble(GoodsUtils.getCouponedPrice(mGoods)), mGoods.getFanLiPercent())));
                    goodsDetailCommissionTips.setText(R.string.goods_detail_share_commission_update_now);
                } else {
                    goodsDetailCommissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                    goodsDetailCommissionInfo.setText("");
                    goodsDetailCommissionTips.setText("");
                }

                goodsDetailBottomBack.setVisibility(View.VISIBLE);
                goodsDetailBottomcopyTaoToken.setVisibility(View.VISIBLE);

                // With a coupon, the coupon block and "coupon now" label are shown and the
                // original price is struck through. Without one, the block is hidden, the button
                // reads "buy now" and the sale price is cleared.
                if (mGoods.getCouponValue() > 0) {
                    goodsDetailCouponInfoLayout.setVisibility(View.VISIBLE);
                    goodsDetailBottomShare.setVisibility(View.VISIBLE);
                    goodsDetailBottomBuy.setVisibility(View.VISIBLE);
                    goodsDetailBottomBuy.setText(getString(R.string.goods_detail_coupon_now));
                    // Builds the price tip, a "￥" in the coupon colour, then the couponed price in
                    // the same colour at 20 dp.
                    goodsDetailCouponedPrice.setText((new Spanny(GoodsUtils.getPriceTips(this, mGoods))).append("￥", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background)))
                            .append(GoodsUtils.getCouponedPrice(mGoods), new AbsoluteSizeSpan(20, true), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))));
                    goodsDetailSalePrice.setText("￥" + GoodsUtils.getSalePrice(mGoods));
                    goodsDetailSalePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    goodsDetailSaleQtyInfo.setText(String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsUtils.formatQty(this, mGoods.getSaleQty())));

                    goodsDetailCouponInfo.setText("￥" + String.format(getString(R.string.goods_list_item_tips_coupon_info, GoodsUtils.getCouponValue(mGoods))));
                    // The coupon end time must match "yyyy-MM-dd HH:mm:ss"; it is re-formatted to
                    // just the date part, and any other shape makes LocalDateTime.parse throw.
                    goodsDetailCouponTips.setText((new Spanny(String.format(getString(R.string.goods_detail_coupon_endtime), LocalDateTime.parse(mGoods.getCouponEndTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))))));

                    // The coupon condition is appended only when the coupon is worth more than the
                    // sale price; a 20 coupon on a 15 item adds it, while a 5 coupon on the same
                    // item does not.
                    if (mGoods.getCouponValue() > mGoods.getSalePrice()) {
                        goodsDetailCouponTips.append("，");
                        goodsDetailCouponTips.append(String.format(getString(R.string.goods_detail_coupon_condition), GoodsUtils.formatPrice(mGoods.getCouponCondition())));
                    }
                } else {
                    goodsDetailCouponInfoLayout.setVisibility(View.GONE);
                    goodsDetailBottomShare.setVisibility(View.VISIBLE);
                    goodsDetailBottomBuy.setVisibility(View.VISIBLE);
                    goodsDetailBottomBuy.setText(getString(R.string.goods_detail_buy_now));
                    goodsDetailCouponedPrice.setText((new Spanny(GoodsUtils.getPriceTips(this, mGoods))).append("￥", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background)))
                            .append(GoodsUtils.getCouponedPrice(mGoods), new AbsoluteSizeSpan(20, true), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))));
                    // The strike-through flag is still set here, but the text is cleared so
                    // nothing visible is struck.
                    goodsDetailSalePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    goodsDetailSalePrice.setText("");
                    goodsDetailSaleQtyInfo.setText(String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsUtils.formatQty(this, mGoods.getSaleQty())));

                    goodsDetailCouponInfo.setText("");
                    goodsDetailCouponTips.setText("");
                }
            } else {
                // For a state other than 1, every price and coupon text is blanked as well as
                // hidden, so a later reload shows no stale values.
                goodsDetailBottomShare.setVisibility(View.GONE);
                goodsDetailBottomBuy.setVisibility(View.GONE);

                goodsDetailCouponInfo.setVisibility(View.GONE);
                goodsDetailCouponTips.setVisibility(View.GONE);
                goodsDetailBottomBack.setVisibility(View.GONE);
                goodsDetailBottomcopyTaoToken.setVisibility(View.GONE);
                goodsDetailBottomTips.setVisibility(View.VISIBLE);

                goodsDetailBottomBuy.setText("");
                goodsDetailCouponedPrice.setText("");
                goodsDetailSalePrice.setText("");
                goodsDetailSaleQtyInfo.setText("");
                goodsDetailCouponInfo.setText("");
                goodsDetailCouponTips.setText("");
            }
        }
    }

    /**
     * Reads "recommendGoodsList" from a JsonObject extra only while the adapter is still empty, so
     * the first non-empty list wins and later events leave it unchanged.
     */
    public void updateGoodsRecommendInfo(EasyObjectEvent<Goods> event) {
        if (goodsRecommendListAdapter.getList().size() <= 0 && event != null) {
            if (event.extra instanceof JsonObject) {
                JsonObject extra = (JsonObject) event.extra;
                if (GsonUtils.hasJsonArray(extra, "recommendGoodsList")) {
                    try {
                        ArrayList<Goods> recommendGoodsList = GsonUtils.fromJsonArray(extra.get("recommendGoodsList"), Goods.class);
                        // setItems receives 4 as its second argument. The section is shown only if
                        // the adapter ends up with at least one item.
                        goodsRecommendListAdapter.setItems(recommendGoodsList, 4);
                        goodsRecommendView.setVisibility(goodsRecommendListAdapter.getList().size() > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Runs after a successful load, when mGoods is set. It fetches extra data and merges only
     * selected fields into mGoods, then repeats the same redraw as onEventMainThread and also
     * loads the shop card and description images.
     */
    public void updateGoodsExtraInfo() {
        GoodsHttpClient.goodsExtraInfo(this, mGoods.getItemId(), new Consumer<EasyObjectEvent<Goods>>() {
            @Override
            public void accept(EasyObjectEvent<Goods> event) throws Throwable {
                if (event.code == 0 && event.data != null) {
                    int activityType = mGoods.getActivityType();
                    int newActivityType = event.data.getActivityType();
                    // Activity fields are copied only when the type changed and the new type is
                    // above 1. From 0 to 2 they are copied; a new type of 1 is ignored.
                    if (activityType != newActivityType && event.data.getActivityType() > 1) {
                        mGoods.setActivityDesc(event.data.getActivityDesc());
                        mGoods.setActivityEndTime(event.data.getActivityEndTime());
                        mGoods.setActivityStartTime(event.data.getActivityStartTime());
                        mGoods.setActivityType(event.data.getActivityType());
                    }

                    // The description is replaced only by a different, non-empty value, so an
                    // empty reply never erases an existing one.
                    if (!TextUtils.equals(mGoods.getDescription(), event.data.getDescription())) {
                        if (!TextUtils.isEmpty(event.data.getDescription())) {
                            mGoods.setDescription(event.data.getDescription());
                        }
                    }

                    // A video is taken only when none is known yet. The page stays in image mode,
                    // the video/image toggle appears, and the player is initialised and prepared
                    // so that it can start when the video tab is chosen.
                    if (TextUtils.isEmpty(mGoods.getVideoUrl())) {
                        if (!TextUtils.isEmpty(event.data.getVideoUrl())) {
                            mGoods.setVideoUrl(event.data.getVideoUrl());
                            setPlayLayoutVisible(false);
                            ViewFindUtils.setVisibility(GoodsDetailActivity.this, R.id.goods_detail_goods_video_type_layout, View.VISIBLE);
                            videoPlayView.initPlayer(0, false);
                            videoPlayView.prepare(mGoods.getVideoUrl());
                        }
                    }
                    // A coupon is taken when none exists or the new one is larger. It also needs
                    // an activity id and an existing coupon click URL that is a network URL. A
                    // current 5 with a new 10 switches to 10; a current 10 with a new 5 keeps 10.
                    if ((mGoods.getCouponValue() <= 0) || ((mGoods.getCouponValue() > 0) && (mGoods.getCouponValue() < event.data.getCouponValue()))) {
                        if (event.data.getCouponValue() > 0 && !TextUtils.isEmpty(event.data.getCouponActivityId())) {
                            if (!TextUtils.isEmpty(mGoods.getCoupon_click_url()) && URLUtil.isNetworkUrl(mGoods.getCoupon_click_url())) {
                                mGoods.setCouponValue(event.data.getCouponValue());
                                mGoods.setCouponCondition(event.data.getCouponCondition());
                                mGoods.setCouponStartTime(event.data.getCouponStartTime());
                                mGoods.setCouponEndTime(event.data.getCouponEndTime());
                                mGoods.setCouponActivityId(event.data.getCouponActivityId());
                                mGoods.setCouponRemainedQty(event.data.getCouponRemainedQty());
                                mGoods.setCouponReceiveQty(event.data.getCouponReceiveQty());
                                mGoods.setCouponUrl(event.data.getCouponUrl());
                                // The click URL keeps its base and gains the new coupon's
                                // activityId as a parameter.
                                mGoods.setCoupon_click_url(EasyHttp.getUrl(GoodsDetailActivity.this, mGoods.getCoupon_click_url()).param("activityId", event.data.getCouponActivityId()).toString());
                            }
                        }
                    }

                    // Redraws the name, activity line and banner exactly as onEventMainThread
                    // does, so the merged fields appear on screen.
                    ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getItemMarketTypeSpanny(GoodsDetailActivity.this, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getPreSaleSpanny(GoodsDetailActivity.this, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_goods_name, GoodsUtils.getActivitySpanny(GoodsDetailActivity.this, mGoods));
                    ViewFindUtils.appendFt(goodsDetailGoodsView, R.id.goods_detail_goods_name, mGoods.getGoodsName());
                    ViewFindUtils.setVisible(goodsDetailGoodsView, R.id.goods_detail_activity_desc, (mGoods.getPresale_deposit() > 0 && mGoods.getPresale_discount_fee() > 0) || (mGoods.getActivityType() > 0 && !TextUtils.isEmpty(mGoods.getActivityDesc())));
                    ViewFindUtils.setText(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getPreSaleDescSpanny(GoodsDetailActivity.this, mGoods));
                    ViewFindUtils.append(goodsDetailGoodsView, R.id.goods_detail_activity_desc, GoodsUtils.getActivityDescSpanny(GoodsDetailActivity.this, mGoods));

                    goodsImageBanner.setItems(mGoods.getImg());
                    goodsImageBanner.startLoopWhenMultiple(4000);
                    GoodsBrowsingHistoryUtils.historyAdd(GoodsDetailActivity.this, mGoods);

                    updateGoodsDescriptionInfo();
                    updateGoodsDetailCouponInfo();
                    updateGoodsRecommendInfo(event);
                    // event.extra is passed on as is. If it is a Shop it is shown directly;
                    // otherwise updateGoodsShopInfo makes its own request.
                    updateGoodsShopInfo(event.extra);
                    updateGoodsDetailImageList();
                }
            }
        });
    }

    /**
     * Accepts any object but uses it only when it is a Shop. For anything else, null included, it
     * requests the shop info and passes a successful reply's data back into this method.
     */
    public void updateGoodsShopInfo(Object extra) {

        Shop shop = null;
        if (extra != null && extra instanceof Shop) {
            shop = (Shop) extra;
        }

        if (shop != null) {
            this.shop = shop;
            // As with the description, the divider and card are added to the parent only on the
            // first Shop, so repeat calls just refresh the texts.
            if (goodsDetailShopParentView.getChildCount() <= 0) {
                goodsDetailShopParentView.addView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
                goodsDetailShopParentView.addView(goodsDetailShopView);
            }

            goodsDetailShopView.setVisibility(View.VISIBLE);
            HanziFantiUtils.setTextFt(goodsDetailShopName, shop.getShopName());
            // A trailing space is appended after the shop-type span.
            goodsDetailShopType.setText(GoodsUtils.getShopTypeSpanny(GoodsDetailActivity.this, shop).append(" "));
            GlideUtils.with(this).load(shop.getShopLogo()).placeholder(R.drawable.image_default).into(goodsDetailShopIcon);
            // ShopUtils.getShopScoreDesc is called with 1, 2 and 3 for the three score views in
            // turn.
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_dsr, ShopUtils.getShopScoreDesc(this, shop, 1));
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_service, ShopUtils.getShopScoreDesc(this, shop, 2));
            ViewFindUtils.setText(goodsDetailShopView, R.id.goods_detail_shop_score_ship, ShopUtils.getShopScoreDesc(this, shop, 3));
        } else {
            GoodsHttpClient.goodsShopInfo(this, mGoods.getItemId(), new Consumer<EasyObjectEvent<Shop>>() {
                @Override
                public void accept(EasyObjectEvent<Shop> event) throws Throwable {
                    if (event.code == 0) {
                        updateGoodsShopInfo(event.data);
                    }
                }
            });

        }
    }

    public void updateGoodsDetailImageList() {
        // Requests the description images only while the adapter holds none, so repeat extra-info
        // replies do not reload the list; a failed reply leaves it empty for the next call.
        if (mGoods != null && mAdapter.getList().size() <= 0) {
            GoodsHttpClient.goodsDetailImageList(this, mGoods.getItemId(), new Consumer<EasyListEvent<JsonObject>>() {
                @Override
                public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                    if (event.code == 0) {
                        mAdapter.setItems(event.list);
                    }
                }
            });
        }
    }

    public void addHeaderPriceTrendView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 20011, 20012 and 20013, a RESULT_OK re-runs copy, open and share for
        // mGoods. Any other code, and these codes with another result, go to SocialUtils.
        if (requestCode == 20011 && resultCode == RESULT_OK) {
            AliMamaUtils.copyTaoToken(this, mGoods);
        } else if (requestCode == 20012 && resultCode == RESULT_OK) {
            AliMamaUtils.openUrl(this, mGoods);
        } else if (requestCode == 20013 && resultCode == RESULT_OK) {
            AliMamaUtils.shareGoods(this, mGoods);
        } else {
            SocialUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Like the buy and share handlers below, it does nothing until the goods has loaded and logs
     * an analytics event before calling AliMamaUtils.
     */
    public void oncopyTaoTokenClick(View v) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_TAOTOKEN");
            AliMamaUtils.copyTaoToken(this, mGoods);
        }
    }

    public void onBuyNowClick(View v) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_BUY_NOW");
            AliMamaUtils.openUrl(this, mGoods);
        }
    }

    public void onShareCommissionClick(View v) {
        if (mGoods != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_SHARE_COMMISSION");
            AliMamaUtils.shareGoods(this, mGoods);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any id is checked.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The checks are separate ifs, not else-ifs, but each view has one id, so at most one
        // branch runs per tap.
        if (v.getId() == R.id.goods_detail_goods_video_type_video) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_VIDEO");
            // Switching to video shows the player layout and resumes playback; switching to image
            // hides it and pauses, keeping the player alive for the next switch.
            setPlayLayoutVisible(true);
            videoPlayView.onResume();
        }

        if (v.getId() == R.id.goods_detail_goods_video_type_image) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_IMAGE");
            setPlayLayoutVisible(false);
            videoPlayView.onPause();
        }

        // The shop page gets the theme colour, the shop name as title, the shop id, and the shop
        // and goods as URL-encoded JSON; taps before the shop has loaded are ignored.
        if (v.getId() == R.id.goods_detail_shop_open_btn && shop != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_SHOP_OPEN");
            EasyTypeAction.startAction(this, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + Uri.encode(shop.getShopName()) + "&shopId=" + shop.getShopId() + "&shop=" + Uri.encode(GsonUtils.toJson(shop)) + "&goods=" + Uri.encode(GsonUtils.toJson(mGoods)));
        }

        if (v.getId() == R.id.goods_detail_commission_tips) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_COMMISSION_TIPS");
            // Uses the same 21 threshold as the commission row: at 21 or above it opens help page
            // 1001, otherwise the partner application page.
            if (DaogouPartnerUtils.partnerState(this) >= 21) {
                EasyTypeAction.startAction(this, "", "url", EasyHttp.getUrl(this, "/help").param("id", "1001").toString());
            } else {
                EasyTypeAction.startAction(this, getString(R.string.daogou_partner_info_apply), "url", "https://partner.example/daogou/partnerApply");
            }
        }

        if (v.getId() == R.id.goods_detail_bottom_back) {
            onBackPressed();
        }
        // The get-coupon button in the header and the bottom buy button share one handler.
        if (v.getId() == R.id.goods_detail_coupon_info_get_coupon) {
            onBuyNowClick(v);
        }

        if (v.getId() == R.id.goods_detail_bottom_copy_taokoken) {
            oncopyTaoTokenClick(v);
        }
        if (v.getId() == R.id.goods_detail_bottom_buy) {
            onBuyNowClick(v);
        }
        if (v.getId() == R.id.goods_detail_bottom_share) {
            onShareCommissionClick(v);
        }
    }

    /**
     * Shows or hides the player layout and marks exactly one of the video and image tabs as
     * selected, so the two tabs always match the visible mode.
     */
    public void setPlayLayoutVisible(boolean isVideoMode) {
        if (isVideoMode) {
            ViewFindUtils.setVisibility(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_layout, View.VISIBLE);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video).setSelected(true);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image).setSelected(false);
        } else {
            ViewFindUtils.setVisibility(goodsDetailGoodsView, R.id.goods_detail_goods_video_play_layout, View.GONE);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_video).setSelected(false);
            ViewFindUtils.findView(goodsDetailGoodsView, R.id.goods_detail_goods_video_type_image).setSelected(true);
        }
    }

    /**
     * Long-pressing the name or the description copies it and shows a toast, returning true so
     * that the press is consumed; any other view, or any press before the goods has loaded,
     * returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.goods_detail_goods_name && mGoods != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_GOODS_NAME");
            ToastUtils.show(this, R.string.goods_detail_copy_name_success);
            ClipboardUtils.copyToClipboard(this, mGoods.getGoodsName());
            return true;
        }
        if (v.getId() == R.id.goods_detail_description && mGoods != null) {
            AppAgentUtils.onEvent(this, "GOODS_DETAIIL", "GOODS_DETAIL_DESCRIPTION_CLICK");
            ToastUtils.show(this, R.string.goods_detail_copy_description_success);
            ClipboardUtils.copyToClipboard(this, mGoods.getDescription());
            return true;
        }
        return false;
    }

    @Override
    protected void setStatusBar() {
        // On KitKat and above the title bar's top margin grows by the status bar height, so the
        // bar sits below a translucent status bar instead of under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View titleBar = findViewById(R.id.titlebar);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtils.getStatusBarHeight(this), lp.rightMargin, lp.bottomMargin);
        }
        // This starts in the same translucent, light-mode look that refreshTitleBar applies for
        // state 1.
        StatusBarUtils.setTranslucentForImageView(this, 0, null);
        StatusBarUtils.setLightMode(this);
    }
}
