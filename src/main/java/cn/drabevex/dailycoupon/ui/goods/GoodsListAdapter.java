/*
 * Binds Goods items into recycler rows with header and footer support, using one of two row
 * layouts selected by goodsListMode. Both delegates forward to the shared convert method, which
 * fills the image, a title prefixed with tag spans, the presale or activity description, shop
 * name, sales count, commission line, coupon and price, an optional rank badge, and the click
 * action. The setters change fields that are read at bind or click time, so they take effect for
 * rows bound afterwards.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

import java.util.ArrayList;

public class GoodsListAdapter<T extends Goods> extends MultiItemHeaderFooterAdapter<T> {
    /**
     * "1" selects the goods_list_item_grid layout; any other value, including null, selects
     * goods_list_item.
     */
    protected String goodsListMode;
    /**
     * When 1, a tap opens the item's coupon click URL if it is a network URL; otherwise taps open
     * the detail screen.
     */
    protected int openClickUrl;
    /**
     * Rows whose 1-based data position is at most this value show a rank number; the default 0
     * shows none.
     */
    protected int rankingNum;

    public GoodsListAdapter(EasyActivity activity, String goodsListMode) {
        super(activity, new ArrayList<T>());
        this.goodsListMode = goodsListMode;
        // The two delegates test opposite conditions on the same field, so exactly one matches any
        // item.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.goods_list_item;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return !TextUtils.equals(GoodsListAdapter.this.goodsListMode, "1");
            }

            @Override
            public void convert(ViewHolder holder, T s, int position) {
                GoodsListAdapter.this.convert(holder, s, position);
            }
        });
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.goods_list_item_grid;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return TextUtils.equals(GoodsListAdapter.this.goodsListMode, "1");
            }

            @Override
            public void convert(ViewHolder holder, T s, int position) {
                GoodsListAdapter.this.convert(holder, s, position);
            }
        });
    }

    public void setGoodsListMode(String goodsListMode) {
        this.goodsListMode = goodsListMode;
    }

    public void setOpenClickUrl(int openClickUrl) {
        this.openClickUrl = openClickUrl;
    }

    public void setRankingNum(int rankingNum) {
        this.rankingNum = rankingNum;
    }

    /**
     * A null item returns before anything is bound, leaving the row's views as they were.
     */
    public void convert(ViewHolder holder, final T item, int position) {
        if (item == null) {
            return;
        }

        // Only the first image of the list is shown.
        if (item.getImg() != null && item.getImg().size() > 0) {
            GlideUtils.with(activity).load(item.getImg().get(0)).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.goods_list_item_logo));
        } else {
            // A null source is still loaded with the placeholder rather than skipping the call, so
            // the image view always gets a request for this item.
            GlideUtils.with(activity).load((String) null).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.goods_list_item_logo));
        }

        // setText resets the title and the appends follow, so tags appear in the order market
        // type, presale, activity, then the name.
        holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getItemMarketTypeSpanny(activity, item));
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getPreSaleSpanny(activity, item));
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getActivitySpanny(activity, item));
        holder.appendFt(R.id.goods_list_item_goodsname, item.getGoodsName());

        // Visible when both presale deposit and discount fee are positive, or when activityType is
        // positive with a description; e.g. deposit 10 with discount fee 0 and activityType 0
        // hides it.
        holder.setVisible(R.id.goods_list_item_activity_desc, (item.getPresale_deposit() > 0 && item.getPresale_discount_fee() > 0) || (item.getActivityType() > 0 && !TextUtils.isEmpty(item.getActivityDesc())));
        holder.setText(R.id.goods_list_item_activity_desc, GoodsUtils.getPreSaleDescSpanny(activity, item));
        holder.append(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescSpanny(activity, item));

        holder.setTextFt(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? "" : item.getShopName());
        // INVISIBLE rather than GONE keeps the view's layout space when there is no shop name.
        holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(item.getShopName()) ? View.INVISIBLE : View.VISIBLE);
        holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);

        holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsUtils.formatQty(activity, item.getSaleQty())));
        // URLUtil.isNetworkUrl accepts only http and https addresses, so other or null video URLs
        // hide the play icon.
        holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(item.getVideoUrl()) ? View.VISIBLE : View.GONE);

        // An empty commission falls back to a maximum estimate for logged-in users and a blank,
        // invisible line otherwise.
        String commission = DaogouPartnerUtils.getCommissionMoney(activity, item);
        if (!TextUtils.isEmpty(commission)) {
            holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), commission));
            holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
        } else {
            if (UserBaseUtils.getCurUser(activity, false) != null) {
                // parseDouble throws NumberFormatException if the couponed price string is not
                // numeric.
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), DaogouPartnerUtils.getCommissionMoneyMax(activity, Double.parseDouble(GoodsUtils.getCouponedPrice(item)), item.getFanLiPercent())));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else {
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            }
        }
        // With a coupon, the couponed price is shown with the sale price struck through; without
        // one, the couponed price is still shown and the sale price text is cleared.
        if (item.getCouponValue() > 0) {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
            holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)));
            // The currency sign and price share one colour, and AbsoluteSizeSpan(16, true) sizes
            // the price at 16dp.
            holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceView = holder.getView(R.id.goods_list_item_sale_price);
            // setFlags replaces all paint flags, leaving only strike-through and anti-aliasing on
            // this view.
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            priceView.setText("￥" + GoodsUtils.getSalePrice(item));
        } else {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
            holder.setText(R.id.goods_list_item_coupon_info, "");
            holder.setText(R.id.goods_list_item_couponed_price, new Spanny("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceView = holder.getView(R.id.goods_list_item_sale_price);
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            priceView.setText("");
        }

        // Rank is the adapter position minus headers, counted from 1: with one header and
        // rankingNum 3, positions 1 to 3 show ranks 1 to 3 and position 4 hides the badge.
        if (position - getHeadersCount() + 1 <= rankingNum) {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
            holder.setText(R.id.goods_list_item_ranking_num, "" + (position - getHeadersCount() + 1));
        } else {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
        }

        // A new listener is set on each bind, so a recycled row always acts on the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so one tap does not open two screens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (openClickUrl == 1 && !TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())) {
                    AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                    AliMamaUtils.openUrl(activity, item);
                } else {
                    AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                    // Opens GoodsDetailActivity by class name, passing the item id as an "itemId="
                    // parameter string.
                    EasyTypeAction.startAction(activity, "", "class", GoodsDetailActivity.class.getName(), "itemId=" + item.getItemId());
                }
            }
        });
    }

}
