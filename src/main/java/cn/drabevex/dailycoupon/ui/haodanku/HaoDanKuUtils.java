/*
 * Maps the goods objects inside a subject post's item_data array onto HaoDanKuGoods, the model
 * that the goods list, sharing and price code use. Missing fields are filled with defaults. Coupon
 * fields are derived from the text and the URL, and epoch-second times become formatted local
 * date-time strings.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.HtmlUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class HaoDanKuUtils {

    public static List<HaoDanKuGoods> parseJsonListToGoodsList(Context context, List<JsonObject> jsonObjectList) {
        List<HaoDanKuGoods> list = new ArrayList<>();
        for (int i = 0; jsonObjectList != null && i < jsonObjectList.size(); i++) {
            JsonObject jsonObject = jsonObjectList.get(i);
            HaoDanKuGoods item = new HaoDanKuGoods();
            // "itempic" may be a JSON array of URLs or a single value. A single value is wrapped
            // in a one-element list. When the key is absent, no image list is set.
            if (GsonUtils.has(jsonObject, "itempic")) {
                if (GsonUtils.hasJsonArray(jsonObject, "itempic")) {
                    item.setImg(GsonUtils.fromJsonArray(jsonObject.get("itempic"), String.class));
                } else {
                    String image = GsonUtils.fromJson(jsonObject.get("itempic"), String.class);
                    List<String> images = new ArrayList<>();
                    images.add(image);
                    item.setImg(images);
                }
            }
            // Every parsed goods entry gets the same fixed flags, and an end time 100 days from
            // now.
            item.setIsHot(0);
            item.setState(1);
            item.setGoodsEndTime(LocalDateTime.now().plusDays(100).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.setItemId(GsonUtils.get(jsonObject, "itemid", ""));
            item.setShopId(GsonUtils.get(jsonObject, "shopid", ""));
            item.setShopName(GsonUtils.get(jsonObject, "shopname", ""));
            String shoptype = GsonUtils.get(jsonObject, "shoptype", "");
            // Shop type "B" and "C" map to two fixed market labels. Any other value, or a missing
            // one, gives an empty label.
            item.setItemMarketType(TextUtils.equals(shoptype, "B") ? "天猫" : (TextUtils.equals(shoptype, "C") ? "淘宝" : ""));
            item.setGoodsName(GsonUtils.get(jsonObject, "itemtitle", ""));
            item.setSalePrice(GsonUtils.get(jsonObject, "itemprice", 0.0d));
            item.setSaleQty(GsonUtils.get(jsonObject, "itemsale", 0));
            item.setCouponValue(GsonUtils.get(jsonObject, "couponmoney", 0.0d));
            if (!TextUtils.isEmpty(GsonUtils.get(jsonObject, "couponexplain", ""))) {
                // Reads the purchase threshold from the coupon description. For "满99元减10元", find
                // matches "满99元", the markers are stripped to "99", and the condition is set to
                // 99.0. When nothing matches, the condition is left unset.
                Pattern pattern1 = Pattern.compile("满([0-9.]+)元");
                Matcher matcher1 = pattern1.matcher(GsonUtils.get(jsonObject, "couponexplain", ""));
                if (matcher1.find()) {
                    item.setCouponCondition(Double.parseDouble(matcher1.group().replace("满", "").replace("元", "")));
                }
            }
            // Coupon start and end are epoch seconds, shown in the device's time zone. A missing
            // value falls back to the current time.
            item.setCouponStartTime(Instant.ofEpochSecond(GsonUtils.get(jsonObject, "couponstarttime", System.currentTimeMillis() / 1000L))
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.setCouponEndTime(Instant.ofEpochSecond(GsonUtils.get(jsonObject, "couponendtime", System.currentTimeMillis() / 1000L))
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.setCouponUrl(GsonUtils.get(jsonObject, "couponurl", ""));
            if (!TextUtils.isEmpty(item.getCouponUrl())) {
                // Only the query after the first "?" is parsed. A URL without "?" gives an empty
                // map. For "...?activityId=abc&x=1" the activity id is "abc".
                ArrayMap<String, String> args = !item.getCouponUrl().contains("?") ? new ArrayMap<String, String>() : ArgsParseUtils.parseArgs(item.getCouponUrl().substring(item.getCouponUrl().indexOf("?") + 1));
                if (args.containsKey("activityId")) {
                    item.setCouponActivityId(args.get("activityId"));
                }
            }
            item.setFanLiPercent(GsonUtils.get(jsonObject, "tkrates", 0.0d));
            item.setCreateAt(Instant.ofEpochSecond(GsonUtils.get(jsonObject, "add_time", System.currentTimeMillis() / 1000L))
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.setShareTimes(GsonUtils.get(jsonObject, "share_times", ""));
            // The copy text is converted and then HTML-decoded twice, the same way as a subject's
            // copy text, so escaped markup is rendered rather than shown as tags.
            item.setCopyContent(HtmlUtils.fromHtml(HtmlUtils.fromHtml(HanziFantiUtils.convert(context, GsonUtils.get(jsonObject, "copy_content", ""))).toString()));
            item.setVideoUrl(GsonUtils.get(jsonObject, "dy_video_url", ""));
            list.add(item);
        }
        return list;
    }
}
