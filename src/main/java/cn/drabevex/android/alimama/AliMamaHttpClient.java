/*
 * Wraps the network calls behind the product, coupon and partner features. Each static method
 * builds a parameter map and sends it through EasyHttp, either to the app's backend (relative /api
 * paths) or to external detail, description, coupon and suggestion endpoints. It turns the reply
 * into an event whose code is 0 on success and -1 (or the backend's code) otherwise, or into a
 * coupon object or null. applyPartnerByCode reports asynchronously through a Consumer; the other
 * methods call execute* and block until a reply or cached result is available. aliMamaULandUrl is
 * the one composite path: it asks the backend for a link and may call aliMamaUnionHsfMamaCouponGet
 * up to twice to replace a smaller coupon.
 */
package cn.drabevex.android.alimama;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.character.URLEncoderUtils;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static helpers and no fields, so calls share nothing except EasyHttp's cache and
 * cookie store and the stored preferences they read, such as "user_agent".
 */
public class AliMamaHttpClient {

    /**
     * Sends an authorization code to the backend partner endpoint and reports through consumer,
     * which may be null. With no current user it reports -1 at once and makes no request. A
     * network error becomes a -1 event carrying the throwable's message.
     */
    public static void applyPartnerByCode(final EasyActivity activity, final String authCode, final Consumer<EasyBaseEvent> consumer) {
        final UserBase user = UserBaseUtils.getCurUser(activity, false);
        if (user == null) {
            if (consumer != null) {
                try {
                    // An exception thrown by the consumer in this synchronous branch is caught and
                    // dropped, so it does not reach the caller.
                    consumer.accept(new EasyBaseEvent(-1, "未登录"));
                } catch (Throwable throwable) {}
            }
        } else {
            // Starts from the map that ArgsParseUtils builds from the activity, then adds code and
            // state to it.
            ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
            params.put("code", TextUtils.isEmpty(authCode) ? "" : authCode);
            // The state value joins user id, token and package name with underscores, e.g.
            // "42_abc_cn.drabevex.app". An empty authCode is sent as "".
            params.put("state", user.getUserId() + "_" + user.getToken() + "_" + activity.getPackageName());
            // The relative url is resolved by EasyHttp, and a successful event is handed to
            // consumer unchanged.
            EasyHttp.post(activity)
                    .url("/api/daogouPartner/applyPartnerByCode")
                    .params(params)
                    .observeToEasyBase()
                    .subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                            if (consumer != null) {
                                consumer.accept(easyBaseEvent);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            if (consumer != null) {
                                // If the throwable has no message, the event's message is null.
                                consumer.accept(new EasyBaseEvent(-1, throwable.getMessage()));
                            }
                        }
                    });
        }
    }

    /**
     * Fetches item detail JSON from the h5api host, takes the first video URL into a new Goods and
     * builds a Shop from data.seller. Success (code 0) needs data.seller; the video is optional,
     * so goods may carry no video. userId, shopName, shopIcon, shopType and shopUrl are read from
     * seller without a presence check, so the method assumes seller carries them.
     */
    public static EasyObjectEvent<Goods> aliMamaH5apiGoodsDetail(final EasyActivity activity, final String itemId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Concatenating with "" means a null itemId is sent as the text "null".
        params.put("itemNumId", itemId + "");
        // data is a one-key JSON object, e.g. {"itemNumId":"123"}, which is URL-encoded into the
        // data query parameter.
        String data = GsonUtils.toJson(params);
        // 60 * 24 * 60 evaluates to 86400 and is passed as the cache time. User-Agent is the
        // stored "user_agent" preference, or empty if none is stored.
        JsonObject resultObject = EasyHttp.get(activity).url("https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdetail&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + URLEncoderUtils.encode(data, "UTF-8"))
                .cacheTime(60 * 24 * 60)
                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                .executeToJson();
        if (resultObject != null) {
            Goods goods = new Goods();
            // The video sits inside a second JSON document: data.apiStack[0].value is a string
            // that is parsed on its own, and then item.videos[0].url is read from it.
            if (GsonUtils.hasJsonObject(resultObject, "data") && GsonUtils.hasJsonArray(resultObject.get("data").getAsJsonObject(), "apiStack")) {
                JsonArray apiStack = resultObject.get("data").getAsJsonObject().getAsJsonArray("apiStack");
                if (apiStack != null && apiStack.size() > 0) {
                    JsonObject apiObject = apiStack.get(0).getAsJsonObject();
                    if (GsonUtils.has(apiObject, "value")) {
                        String value = apiObject.get("value").getAsString();
                        if (!TextUtils.isEmpty(value)) {
                            // value holds JSON text, so it has to be parsed again and cannot be
                            // navigated as part of resultObject.
                            JsonObject valueObject = GsonUtils.fromJson(value, JsonObject.class);
                            if (GsonUtils.hasJsonObject(valueObject, "item")) {
                                JsonObject itemObject = valueObject.get("item").getAsJsonObject();
                                if (GsonUtils.hasJsonArray(itemObject, "videos")) {
                                    JsonArray videos = itemObject.getAsJsonArray("videos");
                                    if (videos != null && videos.size() > 0) {
                                        goods.setVideoUrl(videos.get(0).getAsJsonObject().get("url").getAsString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (GsonUtils.hasJsonObject(resultObject, "data") && GsonUtils.hasJsonObject(resultObject.get("data").getAsJsonObject(), "seller")) {
                JsonObject sellerObject = resultObject.get("data").getAsJsonObject().get("seller").getAsJsonObject();
                Shop shop = new Shop();
                shop.setSellerId(sellerObject.get("userId").getAsString());
                // Seller id and shop id both come from seller.userId, so every Shop built here has
                // them equal.
                shop.setShopId(sellerObject.get("userId").getAsString());
                shop.setShopName(sellerObject.get("shopName").getAsString());
                // shopIcon goes through EasyHttp.checkHttpStart before it is stored, as the
                // description image URLs do below.
                shop.setShopLogo(EasyHttp.checkHttpStart(sellerObject.get("shopIcon").getAsString()));
                // shopType "B" and "C" map to two fixed labels; any other value stores an empty
                // string.
                shop.setShopType(TextUtils.equals(sellerObject.get("shopType").getAsString(), "B") ? "天猫" : (TextUtils.equals(sellerObject.get("shopType").getAsString(), "C") ? "淘宝" : ""));
                shop.setShopUrl(sellerObject.get("shopUrl").getAsString());

                // Each evaluates entry fills one score/level pair by its type: desc sets Dsr, serv
                // sets Service, post sets Ship. Other types are ignored, and if a type repeats,
                // the last entry wins.
                if (GsonUtils.hasJsonArray(sellerObject, "evaluates")) {
                    JsonArray jsonEvaluates = sellerObject.get("evaluates").getAsJsonArray();
                    for (int i = 0; i < jsonEvaluates.size(); i ++) {
                        JsonObject jsonEvaluate = jsonEvaluates.get(i).getAsJsonObject();
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "desc")) {
                            shop.setDsrScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setDsrPercent(jsonEvaluate.get("level").getAsDouble());
                        }
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "serv")) {
                            shop.setServiceScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setServicePercent(jsonEvaluate.get("level").getAsDouble());
                        }
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "post")) {
                            shop.setShipScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setShipPercent(jsonEvaluate.get("level").getAsDouble());
                        }
                    }
                }
                // goods is returned even when no video was set; shop is passed as the event's
                // extra argument.
                return new EasyObjectEvent<>(0, "", goods, shop);
            }
        }
        // Reached when the response is null or lacks data.seller, even if a video URL was already
        // found.
        return new EasyObjectEvent<>(-1, "", null, null);
    }

    /**
     * Makes the same request and does the same parsing as aliMamaH5apiGoodsDetail, but against the
     * acs.m host, so any parsing change has to be made in both methods.
     */
    public static EasyObjectEvent<Goods> aliMamaACSGoodsDetail(final EasyActivity activity, final String itemId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("itemNumId", itemId + "");
        String data = GsonUtils.toJson(params);
        JsonObject resultObject = EasyHttp.get(activity).url("https://acs.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdetail&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + URLEncoderUtils.encode(data, "UTF-8"))
                .cacheTime(60 * 24 * 60)
                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                .executeToJson();
        if (resultObject != null) {
            Goods goods = new Goods();
            if (GsonUtils.hasJsonObject(resultObject, "data") && GsonUtils.hasJsonArray(resultObject.get("data").getAsJsonObject(), "apiStack")) {
                JsonArray apiStack = resultObject.get("data").getAsJsonObject().getAsJsonArray("apiStack");
                if (apiStack != null && apiStack.size() > 0) {
                    JsonObject apiObject = apiStack.get(0).getAsJsonObject();
                    if (GsonUtils.has(apiObject, "value")) {
                        String value = apiObject.get("value").getAsString();
                        if (!TextUtils.isEmpty(value)) {
                            JsonObject valueObject = GsonUtils.fromJson(value, JsonObject.class);
                            if (GsonUtils.hasJsonObject(valueObject, "item")) {
                                JsonObject itemObject = valueObject.get("item").getAsJsonObject();
                                if (GsonUtils.hasJsonArray(itemObject, "videos")) {
                                    JsonArray videos = itemObject.getAsJsonArray("videos");
                                    if (videos != null && videos.size() > 0) {
                                        goods.setVideoUrl(videos.get(0).getAsJsonObject().get("url").getAsString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (GsonUtils.hasJsonObject(resultObject, "data") && GsonUtils.hasJsonObject(resultObject.get("data").getAsJsonObject(), "seller")) {
                JsonObject sellerObject = resultObject.get("data").getAsJsonObject().get("seller").getAsJsonObject();
                Shop shop = new Shop();
                shop.setSellerId(sellerObject.get("userId").getAsString());
                shop.setShopId(sellerObject.get("userId").getAsString());
                shop.setShopName(sellerObject.get("shopName").getAsString());
                shop.setShopLogo(EasyHttp.checkHttpStart(sellerObject.get("shopIcon").getAsString()));
                shop.setShopType(TextUtils.equals(sellerObject.get("shopType").getAsString(), "B") ? "天猫" : (TextUtils.equals(sellerObject.get("shopType").getAsString(), "C") ? "淘宝" : ""));
                shop.setShopUrl(sellerObject.get("shopUrl").getAsString());

                if (GsonUtils.hasJsonArray(sellerObject, "evaluates")) {
                    JsonArray jsonEvaluates = sellerObject.get("evaluates").getAsJsonArray();
                    for (int i = 0; i < jsonEvaluates.size(); i ++) {
                        JsonObject jsonEvaluate = jsonEvaluates.get(i).getAsJsonObject();
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "desc")) {
                            shop.setDsrScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setDsrPercent(jsonEvaluate.get("level").getAsDouble());
                        }
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "serv")) {
                            shop.setServiceScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setServicePercent(jsonEvaluate.get("level").getAsDouble());
                        }
                        if (TextUtils.equals(jsonEvaluate.get("type").getAsString(), "post")) {
                            shop.setShipScore(jsonEvaluate.get("score").getAsDouble());
                            shop.setShipPercent(jsonEvaluate.get("level").getAsDouble());
                        }
                    }
                }
                return new EasyObjectEvent<>(0, "", goods, shop);
            }
        }
        return new EasyObjectEvent<>(-1, "", null, null);
    }

    /**
     * Fetches the item's description HTML (data.pcDescContent) and turns each kept img into {img,
     * width, height}. Images inside an a tag and images ending in spaceball.gif are skipped. Code
     * 0 needs at least one kept image; an empty description, no kept image or any exception gives
     * -1 with a null list.
     */
    public static EasyListEvent<JsonObject> aliMamaH5apiGoodsDesc(final EasyActivity activity, final String itemId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", itemId + "");
        params.put("type", "1");
        String data = GsonUtils.toJson(params);
        JsonObject jsonObject = EasyHttp.get(activity).url("https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdesc&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + URLEncoderUtils.encode(data, "UTF-8"))
                .cacheTime(60 * 24 * 60)
                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                .executeToJson();
        ArrayList<JsonObject> list = new ArrayList<>();
        if (jsonObject != null && GsonUtils.hasJsonObject(jsonObject, "data") && GsonUtils.has(jsonObject.get("data").getAsJsonObject(), "pcDescContent")) {
            String pcDescContent = jsonObject.get("data").getAsJsonObject().get("pcDescContent").getAsString();
            if (!TextUtils.isEmpty(pcDescContent)) {
                try {
                    Document doc = Jsoup.parse(pcDescContent);
                    if (doc != null) {
                        Elements elements = doc.getElementsByTag("img");
                        if (elements != null && elements.size() > 0) {
                            for (int i = 0; i < elements.size(); i ++) {
                                Element element = elements.get(i);
                                if (element != null && element.parent() != null && !TextUtils.equals(element.parent().tagName(), "a") && !element.attr("src").endsWith("spaceball.gif")) {
                                    JsonObject json = new JsonObject();
                                    json.addProperty("img", EasyHttp.checkHttpStart(element.attr("src")));
                                    // size has the form WIDTHxHEIGHT: e.g. "790x1200" gives width
                                    // "790" and height "1200", stored as strings. Without a size
                                    // containing "x", both default to "1".
                                    if (element.hasAttr("size") && element.attr("size").contains("x")) {
                                        String[] sizes = element.attr("size").split("x");
                                        json.addProperty("width", sizes[0]);
                                        json.addProperty("height", sizes[1]);
                                    } else {
                                        json.addProperty("width", "1");
                                        json.addProperty("height", "1");
                                    }
                                    list.add(json);
                                }
                            }
                            if (list.size() > 0) {
                                return new EasyListEvent<>(0, "", list, "");
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }
        return new EasyListEvent<>(-1, "", null, null);
    }

    /**
     * Queries one coupon by seller and activity id from the coupon endpoint and signs the request
     * here. Returns data.result converted to AliMamaUnionCoupon, or null when that object is
     * absent or the conversion throws.
     */
    public static AliMamaUnionCoupon aliMamaUnionHsfMamaCouponGet(final EasyActivity activity, final String sellerId, final String activityId) {
        String referer = "https://uland.taobao.com/quan/detail?sellerId=" + sellerId + "&activityId=" + activityId;
        String m_h5_tk_str = EasyHttpCookie.getCookie("http://taobao.com", "_m_h5_tk");
        // Only the part of the cookie before the first underscore is signed: e.g. "abc_123" gives
        // "abc". A value with no underscore, or an empty one, is used whole.
        String m_h5_tk = !TextUtils.isEmpty(m_h5_tk_str) && m_h5_tk_str.contains("_") ? m_h5_tk_str.split("_")[0] : m_h5_tk_str;
        // t is epoch milliseconds, computed once so that the signature and the t query parameter
        // carry the same value.
        String t = "" + System.currentTimeMillis();
        String appkey = "YOUR_MTOP_APP_KEY";

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("sellerId", sellerId);
        params.put("activityId", activityId);
        params.put("pid", AliMamaUtils.getAliMamaPid(activity));
        // The same serialized text is both signed and sent, so params must not change after this
        // line.
        String data= GsonUtils.toJson(params);

        // tk + '&' + t + '&' + appkey + '&' + data
        String sign = MD5Utils.md5(m_h5_tk + "&" + t + "&" + appkey + "&" + data);

        // appKey, t and sign go in the query next to the encoded data; Host and Referer are set
        // explicitly on the request.
        JsonObject resultObject = EasyHttp.get(activity).url("https://h5api.m.taobao.com/h5/mtop.alimama.union.hsf.mama.coupon.get/1.0/?jsv=2.4.8&api=mtop.alimama.union.hsf.coupon.get&AntiCreep=true&AntiFlood=true&v=1.0&type=json&callback=&appKey=" + appkey + "&t=" + t + "&sign=" + sign + "&data=" + URLEncoderUtils.encode(data, "UTF-8"))
                .header("Host", "h5api.m.taobao.com")
                .header("Referer", referer)
                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                .executeToJson();
        try {
            if (GsonUtils.hasJsonObject(resultObject, "data") && GsonUtils.hasJsonObject(resultObject.get("data").getAsJsonObject(), "result")) {
                return GsonUtils.fromJson(resultObject.get("data").getAsJsonObject().get("result"), AliMamaUnionCoupon.class);
            }
        } catch (Exception e) {
            // Conversion failures are logged and the method returns null, the same result as a
            // missing result object.
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * Asks the backend for a link for the goods' item id; type "1" also adds tkl=1. It then
     * reconciles the backend's coupon with the one the goods already carries. A failed call
     * (nonzero code or null data) returns the backend's code and message with an empty
     * AliMamaULandInfo instead of event.data.
     */
    public static EasyObjectEvent<AliMamaULandInfo> aliMamaULandUrl(final EasyActivity activity, final Goods goods, final String type) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // goods must be non-null; an empty or null item id is sent as "".
        params.put("itemId", TextUtils.isEmpty(goods.getItemId()) ? "" : goods.getItemId());
        if (TextUtils.equals(type, "1")) {
            params.put("tkl", "1");
        }
        EasyObjectEvent<AliMamaULandInfo> event = EasyHttp.post(activity).url("/api/daogouGoods/alimamaUlandUrl")
                .params(params).executeToEasyObject(AliMamaULandInfo.class);

        if (event.code == 0 && event.data != null) {
            // Example: backend value 0, goods value 20 with an activity id set. All coupon fields
            // and the commission rate are copied from goods, and activityId is added to the link.
            if (event.data.getCouponValue() <= 0 && !TextUtils.isEmpty(goods.getCouponActivityId())) {
                event.data.setCouponValue(goods.getCouponValue());
                event.data.setCouponCondition(goods.getCouponCondition());
                event.data.setCouponStartTime(goods.getCouponStartTime());
                event.data.setCouponEndTime(goods.getCouponEndTime());
                event.data.setCommissionRate(goods.getFanLiPercent());
                event.data.setUlandUrl(EasyHttp.getUrl(activity, event.data.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
            } else if (event.data.getCouponValue() > 0 && event.data.getCouponValue() < goods.getCouponValue() && !TextUtils.isEmpty(goods.getCouponActivityId()) && TextUtils.equals(PreferencesUtils.get(activity, "request_mtop_alimama_coupon_get_enable", "1"), "1")) {
                // At most two attempts, each a new blocking request with a fresh t; the loop stops
                // at the first coupon with a positive amount.
                for(int i = 0; i < 2; i ++) {
                    // goods.getShopId() is passed as the sellerId parameter.
                    AliMamaUnionCoupon coupon = aliMamaUnionHsfMamaCouponGet(activity, goods.getShopId(), goods.getCouponActivityId());
                    if (coupon != null && coupon.getAmount() > 0) {
                        event.data.setCouponValue(coupon.getAmount());
                        event.data.setCouponCondition(coupon.getStartFee());
                        event.data.setCouponStartTime(coupon.getEffectiveStartTime());
                        event.data.setCouponEndTime(coupon.getEffectiveEndTime());
                        event.data.setCommissionRate(0);
                        event.data.setUlandUrl(EasyHttp.getUrl(activity, event.data.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
                        break;
                    }
                }
            }
        } else {
            return new EasyObjectEvent<>(event.code, event.message, new AliMamaULandInfo(), null);
        }
        return event;
    }

    /**
     * Fetches keyword suggestions and returns each result entry's kw text in the order received. A
     * null keyword sends an empty q. A missing or empty result array, or any exception, gives -1
     * with a null list.
     */
    public static EasyListEvent<String> taobaoSuggest(EasyActivity activity, String keyword) {
        JsonObject jsonObject = EasyHttp.get(activity).url("https://suggest.taobao.com/sug?code=utf-8&q=" + (keyword == null ? "" : URLEncoderUtils.encode(keyword, "UTF-8")))
                .cacheTime(60 * 24 * 60)
                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                .executeToJson();
        try {
            if (GsonUtils.hasJsonArray(jsonObject, "result")) {
                JsonArray kws = jsonObject.get("result").getAsJsonArray();
                if (kws != null && kws.size() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0 ; i < kws.size(); i ++) {
                        list.add(kws.get(i).getAsJsonObject().get("kw").getAsString());
                    }
                    return new EasyListEvent<>(0, "", list, null);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return new EasyListEvent<>(-1, "", null, null);
    }
}
