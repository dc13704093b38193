/*
 * Formats one of a shop's three ratings as styled text: a label, then the score, then a small
 * high, medium or low badge chosen by the sign of the matching percent.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.style.RelativeSizeSpan;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.textstyle.RadiusBackgroundColorSpan;

public class ShopUtils {

    public static Spanny getShopScoreDesc(Context context, Shop shop, int type) {
        // Out-of-range types fall back to the dsr line, so type 0 or 4 renders the same as type 1.
        if (type > 3 || type < 1) type = 1;

        double percent = 0;
        Spanny spanny = new Spanny();
        //dsr，描述相符，宝贝的标题，描述，价格，材质等进行给分。
        if(type == 1) {
            percent = shop.getDsrPercent();
            // Double.toString prints the raw score, e.g. 4.8 as 4.8 and 5 as 5.0.
            spanny.append(context.getString(R.string.goods_detail_shop_dsr)).append(" ").append(Double.toString(shop.getDsrScore())).append(" ");
        }
        //卖家的服务，如旺旺的反应速度，咨询的回复速度等给分。
        if(type == 2) {
            percent = shop.getServicePercent();
            spanny.append(context.getString(R.string.goods_detail_shop_service)).append(" ").append(Double.toString(shop.getServiceScore())).append(" ");
        }
        //卖家发货的速度，物流公司的服务速度等给分。
        if(type == 3) {
            percent = shop.getShipPercent();
            spanny.append(context.getString(R.string.goods_detail_shop_ship)).append(" ").append(Double.toString(shop.getShipScore())).append(" ");
        }

        // A percent of 0.12 gives the high badge, exactly 0 gives medium and -0.05 gives low. Each
        // badge is shrunk to 80% size on a rounded background, and high uses colours of its own.
        if(percent > 0) {//percent->low <- 0 <- medium -> high <- percent
            spanny.append(context.getString(R.string.goods_detail_shop_percent_high), new RelativeSizeSpan(0.8F), new RadiusBackgroundColorSpan(12, Color.parseColor("#1DFF0000"), Color.parseColor("#8DFF0000")));
        }
        if(percent == 0) {//percent->low <- 0 <- medium -> high <- percent
            spanny.append(context.getString(R.string.goods_detail_shop_percent_medium), new RelativeSizeSpan(0.8F), new RadiusBackgroundColorSpan(12, Color.parseColor("#1D000000"), Color.parseColor("#8D000000")));
        }
        if(percent < 0) {//percent->low <- 0 <- medium -> high <- percent
            spanny.append(context.getString(R.string.goods_detail_shop_percent_low), new RelativeSizeSpan(0.8F), new RadiusBackgroundColorSpan(12, Color.parseColor("#1D000000"), Color.parseColor("#8D000000")));
        }

        return spanny;
    }
}
