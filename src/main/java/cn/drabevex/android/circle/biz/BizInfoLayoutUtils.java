/*
 * Builds a tappable card for each goods-type BizInfo in a list and appends it to a LinearLayout,
 * after any children already there. Each card shows the item image, the title and a styled price
 * line, and stores its BizInfo as a view tag. On click the tag is read back to log an analytics
 * event and start the item's type action.
 */
package cn.drabevex.android.circle.biz;

import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;

import java.util.List;

public class BizInfoLayoutUtils {

    public static void addBizInfoGoodsLayout(LinearLayout layout, List<BizInfo> list) {
        if (layout == null) {
            return;
        }
        // A null list adds nothing, and entries whose type is not goods are skipped.
        for (int i = 0; list != null && i < list.size(); i++) {
            final BizInfo bizInfo = list.get(i);
            if (TextUtils.equals(bizInfo.getBizType(), BizInfo.BIZ_TYPE_GOODS)) {
                View bizLayout = LayoutInflater.from(layout.getContext()).inflate(R.layout.circle_post_biz_goods_layout, layout, false);
                GlideUtils.with(layout.getContext()).load(bizInfo.getBizImg()).into((ImageView) ViewFindUtils.findView(bizLayout, R.id.circle_post_biz_img));
                ViewFindUtils.setText(bizLayout, R.id.circle_post_biz_title, "" + bizInfo.getBizTitle());

                Spanny spanny = new Spanny();
                // The price part appears only when the extra JSON has both keys; otherwise the
                // line holds just the view prompt.
                if (GsonUtils.has(bizInfo.getBizExtra(), "salePrice") && GsonUtils.has(bizInfo.getBizExtra(), "couponValue")) {
                    double couponedPrice = bizInfo.getBizExtra().get("salePrice").getAsDouble()
                            - bizInfo.getBizExtra().get("couponValue").getAsDouble();
                    spanny.append("￥", new ForegroundColorSpan(ContextCompat.getColor(layout.getContext(), R.color.goods_list_item_coupon_background)))
                            .append(GoodsUtils.formatPrice(couponedPrice > 0 ? couponedPrice : bizInfo.getBizExtra().get("salePrice").getAsDouble())
                                    , new AbsoluteSizeSpan(18, true), new ForegroundColorSpan(ContextCompat.getColor(layout.getContext(), R.color.goods_list_item_coupon_background)))
                            .append(layout.getContext().getString(R.string.goods_detail_couponed_price))
                    .append("        ");
                }

                spanny.append("立即查看>>");

                ViewFindUtils.setText(bizLayout, R.id.circle_post_biz_desc, spanny);

                // The string resource id serves only as a unique tag key, and the click handler
                // reads the BizInfo back from the clicked view.
                bizLayout.setTag(R.string.app_name, bizInfo);
                bizLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        BizInfo info = (BizInfo) v.getTag(R.string.app_name);
                        // Fast repeat clicks and items without an action are ignored, so nothing
                        // is logged or started for them.
                        if (info != null && !TextUtils.isEmpty(info.getAction())) {
                            AppAgentUtils.onEvent(layout.getContext(), "CIRCLE_POST_DETAIL_BIZ_CLICK", "CIRCLE_POST_DETAIL_BIZ_CLICK");
                            EasyTypeAction.startAction(layout.getContext(), "", info.getType(), info.getAction(), info.getArgs());
                        }
                    }
                });

                layout.addView(bizLayout);
            }
        }
    }
}
