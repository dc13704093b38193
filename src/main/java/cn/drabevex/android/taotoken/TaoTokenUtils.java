/*
 * Formats a share text for a goods item from one of four templates. Each template is read from
 * preferences, with a string resource as the fallback, and is chosen by whether a token is given
 * and whether the coupon value is positive.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;

public class TaoTokenUtils {

    public static String getTaoTokenTemplateInfo(Context context, Goods goods, String taoToken) {
        // Missing context or goods gives an empty string instead of a formatted text.
        if (context == null || goods == null) {
            return "";
        }

        if (!TextUtils.isEmpty(taoToken)) {
            // With a coupon the arguments are coupon value, name, sale price and couponed price,
            // then the token; without one only name, sale price and token are passed.
            if (goods.getCouponValue() > 0) {
                return String.format(PreferencesUtils.get(context, "taotoken_template_info1", context.getString(R.string.taotoken_template_info1)), GoodsUtils.getCouponValue(goods), goods.getGoodsName(),
                        GoodsUtils.getSalePrice(goods), GoodsUtils.getCouponedPrice(goods), taoToken);
            } else {
                return String.format(PreferencesUtils.get(context, "taotoken_template_info2", context.getString(R.string.taotoken_template_info2)), goods.getGoodsName(),
                        GoodsUtils.getSalePrice(goods), taoToken);
            }
        }
        // An empty or null token selects templates 3 and 4, which take the same arguments without
        // the token.
        if (goods.getCouponValue() > 0) {
            return String.format(PreferencesUtils.get(context, "taotoken_template_info3", context.getString(R.string.taotoken_template_info3)), GoodsUtils.getCouponValue(goods), goods.getGoodsName(),
                    GoodsUtils.getSalePrice(goods), GoodsUtils.getCouponedPrice(goods));
        } else {
            return String.format(PreferencesUtils.get(context, "taotoken_template_info4", context.getString(R.string.taotoken_template_info4)), goods.getGoodsName(),
                    GoodsUtils.getSalePrice(goods));
        }
    }
}
