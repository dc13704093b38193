/*
 * Builds the price-trend request for an item and turns its JSON reply into a GwdangPriceTrend
 * ready for charting. The caller subscribes to the builder from gwdangPriceTrend, then passes each
 * reply with the same Goods to parseGwdangPriceTrend. That method anchors the series to the goods'
 * current sale price and trims or thins it. A parse failure is logged and yields null.
 */
package cn.drabevex.bijia.http;

import cn.drabevex.bijia.entity.GwdangPriceTrend;
import cn.drabevex.dailycoupon.ui.goods.Goods;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BiJiaHttpClient {

    public static EasyHttpGet gwdangPriceTrend(EasyActivity target, String item_id) {
        // The item id goes at the end of the query string, and the builder is returned unsent with
        // a response cache time of 86400 and a desktop browser User-Agent header.
        return EasyHttp.get(target).url("https://browser.gwdang.com/extension?ac=price_trend&format=json&union=union_gwdang&&from_device=default&dp_id=" + item_id)
                .cacheTime(86400).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36");
    }

    public static GwdangPriceTrend parseGwdangPriceTrend(Goods mGoods, JsonObject jsonObject) {
        try {
            // Without a "store" array the method returns null; an empty array makes get(0) throw,
            // which the catch also turns into null.
            if (GsonUtils.hasJsonArray(jsonObject, "store")) {
                JsonArray storeArray = jsonObject.get("store").getAsJsonArray();
                GwdangPriceTrend priceTrend = GsonUtils.fromJson(storeArray.get(0), GwdangPriceTrend.class);
                if (priceTrend != null) {
                    // The current sale price replaces both current_price and the last point of the
                    // series, so the newest point matches the price the screen shows; an empty
                    // series makes set(-1) throw and the whole parse returns null.
                    priceTrend.setCurrent_price(mGoods.getSalePrice());
                    if (priceTrend.getAll_line() != null) {
                        priceTrend.getAll_line().set(priceTrend.getAll_line().size() - 1, (float) mGoods.getSalePrice());
                    }
                }
                if (priceTrend != null && !priceTrend.isAll_equal_short() && priceTrend.getAll_line() != null && priceTrend.getAll_line().size() > 180) {
                    // Long series keep only their last 180 points, and the start time moves
                    // forward one day per dropped point: 200 points drop 20, so the begin time
                    // grows by 20 days. subList is a view over the parsed list.
                    List<Float> all_line = priceTrend.getAll_line().subList(priceTrend.getAll_line().size() - 180, priceTrend.getAll_line().size());
                    priceTrend.setAll_line_begin_time(priceTrend.getAll_line_begin_time() + (priceTrend.getAll_line().size() - 180) * TimeUnit.DAYS.toMillis(1));
                    priceTrend.setAll_line(all_line);
                    float highest = 0;
                    float lowest = Float.MAX_VALUE;
                    for (int i = 0; i < priceTrend.getAll_line().size(); ++i) {
                        if (priceTrend.getAll_line().get(i) > highest) {
                            highest = priceTrend.getAll_line().get(i);
                        }
                        if (priceTrend.getAll_line().get(i) < lowest) {
                            lowest = priceTrend.getAll_line().get(i);
                        }
                    }
                    priceTrend.setLowest(lowest);
                    priceTrend.setHighest(highest);
                }
                if (priceTrend != null && priceTrend.isAll_equal_short() && priceTrend.getAll_line() != null) {
                    // In short mode the list keeps indices 0, 24, 48 and so on, so 50 samples
                    // become 3 points; the 180-point cut above is skipped in this mode.
                    List<Float> all_line = new ArrayList<>();
                    for (int i = 0; i < priceTrend.getAll_line().size(); ++i) {
                        if (i % 24 == 0) {
                            all_line.add(priceTrend.getAll_line().get(i));
                        }
                    }
                    priceTrend.setAll_line(all_line);
                    double highest = 0;
                    double lowest = Double.MAX_VALUE;
                    for (int i = 0; i < priceTrend.getAll_line().size(); ++i) {
                        if (priceTrend.getAll_line().get(i) > highest) {
                            highest = priceTrend.getAll_line().get(i);
                        }
                        if (priceTrend.getAll_line().get(i) < lowest) {
                            lowest = priceTrend.getAll_line().get(i);
                        }
                    }
                    priceTrend.setLowest(lowest);
                    priceTrend.setHighest(highest);
                }
                // The bounds are widened to include the sale price, so lowest never exceeds it and
                // highest never falls below it; the detail screen relies on this when it compares
                // lowest with the sale price.
                if (mGoods != null && priceTrend != null && priceTrend.getHighest() < mGoods.getSalePrice()) {
                    priceTrend.setHighest(mGoods.getSalePrice());
                }
                if (mGoods != null && priceTrend != null && priceTrend.getLowest() > mGoods.getSalePrice()) {
                    priceTrend.setLowest(mGoods.getSalePrice());
                }
                return priceTrend;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return null;
    }

}
