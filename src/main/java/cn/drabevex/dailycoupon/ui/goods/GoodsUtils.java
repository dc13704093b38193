/*
 * Static helpers that turn Goods and Shop values into display text. formatPrice is the base for
 * the others: it prints two decimals and then trims trailing zeros. formatQty and the price
 * getters build on it. The Spanny builders each return a possibly empty run of rounded-corner
 * tags, scaled to 0.9 size, for presale, activity and market type. Each tag is followed by a
 * space.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.textstyle.RadiusBackgroundColorSpan;
import com.dalviria.easyandroid.util.textstyle.RadiusBorderColorSpan;

import java.util.Locale;

public class GoodsUtils {
    /**
     * Counts below 10000, and any locale not matched here, come back as plain digits. For example,
     * 12345 in "zh-CN" gives 1.2345, which formatPrice turns into "1.23万".
     */
    public static String formatQty(Context context, int sales) {
        if (sales >= 10000) {
            final Locale locale = context.getResources().getConfiguration().locale;
            // Below API 21 only the language code is compared, so only the "zh" branch can match
            // there. A tag that includes a script subtag falls through to plain digits.
            String localeLanguage = (Build.VERSION.SDK_INT >= 21 ? locale.toLanguageTag() : locale.getLanguage()).replace("_", "-");
            if (TextUtils.equals(localeLanguage, "zh")) {
                // The "zh" and "zh-CN" tags use the simplified unit character. "zh-HK" and "zh-TW"
                // use the traditional one.
                return formatPrice(sales / 10000.0) + "万";
            } else if (TextUtils.equals(localeLanguage, "zh-CN")) {
                return formatPrice(sales / 10000.0) + "万";
            } else if (TextUtils.equals(localeLanguage, "zh-HK")) {
                return formatPrice(sales / 10000.0) + "萬";
            } else if (TextUtils.equals(localeLanguage, "zh-TW")) {
                return formatPrice(sales / 10000.0) + "萬";
            }
        }
        return "" + sales;
    }

    public static String formatPrice(double price) {
        // Locale.CHINA is fixed so that the decimal separator is always "." regardless of the
        // device locale. That matters because the trimming below relies on it.
        String priceString = String.format(Locale.CHINA, "%.2f", price);
        if (priceString.indexOf(".") > 0) {
            // For example, "12.50" becomes "12.5", and "100.00" becomes "100." and then "100". The
            // dot check keeps integer digits from ever being stripped.
            priceString = priceString.replaceAll("0+?$", "");//去掉多余的0
            priceString = priceString.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return priceString;
    }

    public static String getSalePrice(Goods goods) {
        if (goods != null) {
            // A zero or negative sale price is shown as "0".
            return formatPrice((goods.getSalePrice() > 0 ? goods.getSalePrice() : 0) );
        }
        return "";
    }

    public static String getCouponedPrice(Goods goods) {
        if (goods != null) {
            // Sale price minus coupon, with negative inputs treated as 0. For example, 30 minus a
            // coupon of 5 gives 25. If the coupon is 40 the result is -10, so the full sale price
            // of 30 is used instead.
            double discountPrice = (goods.getSalePrice() > 0 ? goods.getSalePrice() : 0) - (goods.getCouponValue() > 0 ? goods.getCouponValue() : 0);
            if (discountPrice <= 0) {
                discountPrice = goods.getSalePrice();
            }
            // Presale goods also subtract the presale discount, and the result is clamped at 0.
            // For example, 25 with a discount of 3 gives "22".
            if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
                discountPrice -= (goods.getPresale_discount_fee() > 0 ? goods.getPresale_discount_fee() : 0);
                return formatPrice(discountPrice > 0 ? discountPrice : 0 );
            } else {
                return formatPrice(discountPrice);
            }
        }
        return "";
    }

    public static String getPriceTips(Context context, Goods goods) {
        // The label follows the same order of precedence as getCouponedPrice: presale first, then
        // coupon, then plain sale price.
        if (goods != null && goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            return context.getString(R.string.goods_detail_presale_price);
        } else if (goods != null && goods.getCouponValue() > 0) {
            return context.getString(R.string.goods_detail_couponed_price);
        } else {
            return context.getString(R.string.goods_detail_sale_price);
        }
    }

    public static Spanny getPreSaleSpanny(Context context, Goods goods) {
        Spanny spanny = new Spanny();
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            // Presale is recognised here by the same rule used for prices: both deposit and
            // discount fee are above zero.
            spanny.append(context.getString(R.string.goods_list_item_presale), new RelativeSizeSpan(0.9f),new RadiusBackgroundColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
        }
        return spanny;
    }

    public static Spanny getPreSaleDescSpanny(Context context, Goods goods) {
        Spanny spanny = new Spanny();
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            spanny.append(context.getString(R.string.goods_list_item_presale_discount) + formatPrice(goods.getPresale_discount_fee()), new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            // The ysyl amount is added only inside a presale. On its own it adds no tag.
            if (goods.getYsyl_tlj_face() > 0) {
                spanny.append(context.getString(R.string.goods_list_item_presale_ysyl) + formatPrice(goods.getYsyl_tlj_face()), new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            }
        }
        return spanny;
    }

    public static Spanny getActivitySpanny(Context context, Goods goods) {
        Spanny spanny = new Spanny();
        // Only activity types 2 and 3 produce a filled tag, each in its own fixed color. Any other
        // type returns an empty Spanny.
        if (goods.getActivityType() == 2) {
            spanny.append(context.getString(R.string.goods_list_item_activity_type_2), new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(10, Color.parseColor("#FC353A"))).append(" ");
        } else if (goods.getActivityType() == 3) {
            spanny.append(context.getString(R.string.goods_list_item_activity_type_3), new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(10, Color.parseColor("#D41632"))).append(" ");
        }
        return spanny;
    }

    public static Spanny getActivityDescSpanny(Context context, Goods goods) {
        Spanny spanny = new Spanny();
        if (goods.getActivityType() == 2 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            spanny.append(goods.getActivityDesc(), new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, Color.parseColor("#FC353A"))).append(" ");
        } else if (goods.getActivityType() == 3 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            spanny.append(goods.getActivityDesc(), new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, Color.parseColor("#D41632"))).append(" ");
        } else if (goods.getActivityType() == 4 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            String[] descArray = null;
            // A space split takes precedence over the "|" split. For example, "A|B C" gives the
            // tags "A|B" and "C", while "A|B" alone gives "A" and "B".
            if (goods.getActivityDesc().trim().contains("|")) {
                descArray = goods.getActivityDesc().trim().split("\\|");
            }
            if (goods.getActivityDesc().trim().contains(" ")) {
                descArray = goods.getActivityDesc().trim().split(" ");
            }
            if (descArray != null && descArray.length > 0) {
                for (String desc : descArray) {
                    spanny.append(desc, new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, ContextCompat.getColor(context, R.color.easy_action_color))).append(" ");
                }
            } else {
                spanny.append(goods.getActivityDesc(), new RelativeSizeSpan(0.9f), new RadiusBorderColorSpan(10, ContextCompat.getColor(context, R.color.easy_action_color))).append(" ");
            }
        }
        return spanny;
    }

    public static Spanny getItemMarketTypeSpanny(Context context, Goods goods) {
        Spanny spanny = new Spanny();
        //如果不为空则代表来自天猫还是淘宝,没有标识则不显示来自哪里
        if (!TextUtils.isEmpty(goods.getItemMarketType())) {
            // The color resource is looked up by name: "goods_detail_type_1" when the text equals
            // the fixed literal, and "goods_detail_type_0" otherwise.
            spanny.append(goods.getItemMarketType(), new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(goods.getItemMarketType(), "天猫") ? "1" : "0")))))
                    .append(" ");
        }
        return spanny;
    }

    public static Spanny getShopTypeSpanny(Context context, Shop shop) {
        Spanny spanny = new Spanny();
        //如果不为空则代表来自天猫还是淘宝,没有标识则不显示来自哪里
        if (!TextUtils.isEmpty(shop.getShopType())) {
            // The shop type uses the same resource-name rule as the goods market type.
            spanny.append(shop.getShopType(), new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(shop.getShopType(), "天猫") ? "1" : "0")))))
                    .append(" ");
        }
        return spanny;
    }

    public static String getPresaleDeposit(Goods goods){
        // These getters do no null or sign check of their own. They pass the raw field straight to
        // formatPrice.
        return GoodsUtils.formatPrice(goods.getPresale_deposit());
    }

    public static String getPresaleFee(Goods goods){
        return GoodsUtils.formatPrice(goods.getPresale_discount_fee());
    }

    public static String getCouponValue(Goods goods){
        return GoodsUtils.formatPrice(goods.getCouponValue());
    }
}
