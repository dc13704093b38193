/*
 * Builds the shopping-guide network requests for goods lists, search, details, shop info, search
 * suggestions and hot words. The list, search, detail and hot-word calls only build an
 * EasyHttpPost, and the caller sends it. goodsExtraInfo, goodsDetailImageList, goodsShopInfo and
 * suggest each run a chain of fallback sources inside an RxJava Observable on the io scheduler.
 * The first source that returns usable data wins, and the chain stops there. Every outcome, a
 * thrown error included, reaches the caller's Consumer on the Android main thread as one event
 * with code 0 for success or -1 for failure.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.alimama.AliMamaHttpClient;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Stateless holder of static request helpers; nothing is shared between calls except the activity
 * and the user_agent preference read on each request.
 */
public class GoodsHttpClient {

    /**
     * 请求导购初始化数据
     * @param activity
     * @param count
     * @param page
     * @return
     */
    public static EasyHttpPost init(EasyActivity activity, int count, int page) {
        // Starts from the map that ArgsParseUtils builds from the activity, then puts this
        // request's own keys on top, so a key set here replaces any same-named key from that map.
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("count", count + "");
        // Page numbers below 1 are sent as "1": page 0 or -2 becomes "1", while page 3 stays "3";
        // count is passed through unchecked.
        args.put("page", page < 1 ? "1" : page + "");
        // Only builds the request; nothing is sent until the caller executes the returned
        // EasyHttpPost.
        return EasyHttp.post(activity).url("/api/daogouCommon/init").params(args);
    }
    /**
     * 返回goods列表
     * @param activity
     * @param goodsType
     * @param sortType
     * @param count
     * @param page
     * @return
     */
    public static EasyHttpPost goodsList(EasyActivity activity, String goodsType, String sortType, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // hasCoupon is derived from goodsType: exactly "coupon" gives "1", and any other value,
        // null included, gives "0", because TextUtils.equals accepts nulls.
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        // Concatenating with "" means a null goodsType or sortType is sent as the four-letter text
        // "null", not as an empty value.
        args.put("goodsType", goodsType + "");
        args.put("sortType", sortType + "");
        args.put("count", count + "");
        args.put("page", (page < 1 ? "1" : page + ""));
        return EasyHttp.post(activity).url("/api/daogouGoods/goodsList").params(args);
    }
    /**
     * 返回goods搜索列表
     * @param activity
     * @param goodsType
     * @param sortType
     * @param count
     * @param page
     * @return
     */
    public static EasyHttpPost goodsSearchListV3(EasyActivity activity, String isTmall, String goodsType, String sortType, String searchInfo, int count, int page, int totalPage) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("isTmall", isTmall + "");
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        args.put("goodsType", goodsType + "");
        args.put("sortType", sortType + "");
        args.put("searchInfo", searchInfo + "");
        args.put("count", count + "");
        args.put("page", page < 1 ? "1" : page + "");
        // totalPage is clamped the same way as page, so 0 becomes "1".
        args.put("totalPage", (totalPage < 1 ? "1" : totalPage + ""));
        return EasyHttp.post(activity).url("/api/daogouGoods/goodsSearchV3").params(args);
    }
    /**
     * 返回商品详情
     * @param activity
     * @param goodsId
     * @return
     */
    public static EasyHttpPost goodsDetailV3(EasyActivity activity, String goodsId) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // A null or empty goodsId is sent as an empty itemId instead of the text "null".
        args.put("itemId", (TextUtils.isEmpty(goodsId) ? "" : goodsId));
        return EasyHttp.post(activity).url("/api/daogouGoods/goodsDetailV3").params(args);
    }
    /**
     * 返回商品额外详情
     * @param activity
     */
    public static void goodsExtraInfo(EasyActivity activity, String itemId, Consumer<EasyObjectEvent<Goods>> consumer) {
        // The emitter body runs on an io thread because every HTTP call inside it is synchronous;
        // exactly one event is emitted on each path before onComplete.
        Observable.create((ObservableOnSubscribe<EasyObjectEvent<Goods>>) emitter -> {
            // 服务器返回商品额外信息
            EasyObjectEvent<Goods> result = EasyHttp.get(activity).url("https://api.shopping-guide.example/api/daogouGoods/goodsExtraInfo?itemId=" + itemId)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToEasyObject(Goods.class);
            // A non-null server result is kept as the base, and the detail lookups below only
            // enrich it, replacing extra and filling in a missing video URL.
            if (result != null) {
                EasyObjectEvent<Goods> detail = null;
                // 返回淘宝客商品详情
                detail = AliMamaHttpClient.aliMamaH5apiGoodsDetail(activity, itemId);
                // The H5 detail call is tried first, and the ACS call is used only when it returns
                // a non-zero code.
                if (detail.code != 0) {
                    detail = AliMamaHttpClient.aliMamaACSGoodsDetail(activity, itemId);
                }
                // 替换H5的extra
                if (detail.code == 0) {
                    // extra is overwritten only on a successful detail lookup; otherwise the
                    // server's own extra stays.
                    result.extra = detail.extra;
                }
                // 设置videoUrl
                if (detail.code == 0 && TextUtils.isEmpty(result.data.getVideoUrl()) && !TextUtils.isEmpty(detail.data.getVideoUrl())) {
                    result.data.setVideoUrl(detail.data.getVideoUrl());
                }
                // 回调
                emitter.onNext(result);
                emitter.onComplete();
                return;
            } else {
                // Fallback when the server gave nothing; the response is cached for 86400 seconds,
                // that is 24 hours.
                JsonObject jsonObject = EasyHttp.get(activity).url("http://newapi.tkjidi.com/api/tkcms/product/url?taobao_id=" + itemId)
                        .cacheTime(86400)
                        .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                        .executeToJson();
                // The JSON is used only when data is an object and status is exactly 200; a
                // missing status reads as -1 and falls through to failure.
                if (GsonUtils.hasJsonObject(jsonObject, "data") && GsonUtils.get(jsonObject, "status", -1) == 200) {
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    if (GsonUtils.hasJsonObject(data, "goodsInfo")) {
                        JsonObject goodsInfo = data.get("goodsInfo").getAsJsonObject();
                        if (goodsInfo != null) {
                            Goods goods = new Goods();
                            if (GsonUtils.has(goodsInfo, "taobao_id")) {
                                goods.setItemId(goodsInfo.get("taobao_id").getAsString());
                            }
                            if (GsonUtils.has(goodsInfo, "guid_content")) {
                                goods.setDescription(goodsInfo.get("guid_content").getAsString());
                            }
                            if (GsonUtils.has(goodsInfo, "video_url")) {
                                goods.setVideoUrl(goodsInfo.get("video_url").getAsString());
                            }
                            // Coupon fields are set only when couponLink contains "activityId";
                            // otherwise the Goods carries just the item id, description and video
                            // URL.
                            if (GsonUtils.has(goodsInfo, "couponLink") && goodsInfo.get("couponLink").getAsString().contains("activityId")) {
                                String couponLink = goodsInfo.get("couponLink").getAsString();
                                goods.setCouponUrl(couponLink);
                                // The activityId is read from the text after the first '?': for
                                // "...?activityId=abc&x=1" the parsed query gives "abc"; with no
                                // '?' indexOf returns -1, so the whole link is parsed.
                                goods.setCouponActivityId(ArgsParseUtils.parseArgs(couponLink.substring(couponLink.indexOf("?") + 1)).get("activityId"));
                                goods.setCouponValue(goodsInfo.get("quan_fee").getAsDouble());
                                goods.setCouponCondition(goodsInfo.get("shoujia").getAsDouble());
                                // The start time is the current local time, and the end time is
                                // the given end date with " 00:00:00" appended, so both use the
                                // yyyy-MM-dd HH:mm:ss shape.
                                goods.setCouponStartTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                                goods.setCouponEndTime(goodsInfo.get("coupon_time_end").getAsString()  + " 00:00:00");
                                // This source supplies no coupon stock counts, so remaining and
                                // received quantities are set to 0.
                                goods.setCouponRemainedQty(0);
                                goods.setCouponReceiveQty(0);
                            }
                            // Wraps the locally built Goods as a success event with code 0 and an
                            // empty message.
                            EasyObjectEvent<Goods> objectEvent = new EasyObjectEvent<>(0, "", goods, "");
                            // The detail lookups run here only when this source had no video URL,
                            // using the same H5-then-ACS order and the same rules as the server
                            // branch.
                            if (TextUtils.isEmpty(goods.getVideoUrl())) {
                                // 返回淘宝客商品详情, 用于补充视频地址
                                EasyObjectEvent<Goods> detail = AliMamaHttpClient.aliMamaH5apiGoodsDetail(activity, itemId);
                                if (detail.code != 0) {
                                    detail = AliMamaHttpClient.aliMamaACSGoodsDetail(activity, itemId);
                                }
                                // 替换H5的extra
                                if (detail.code == 0) {
                                    objectEvent.extra = detail.extra;
                                }
                                // 设置videoUrl
                                if (detail.code == 0 && TextUtils.isEmpty(objectEvent.data.getVideoUrl()) && !TextUtils.isEmpty(detail.data.getVideoUrl())) {
                                    objectEvent.data.setVideoUrl(detail.data.getVideoUrl());
                                }
                            }
                            emitter.onNext(objectEvent);
                            emitter.onComplete();
                            return;
                        }
                    }
                }
            }
            // Reached when no source produced goods: code -1 and null data tell the consumer the
            // lookup failed.
            emitter.onNext(new EasyObjectEvent<>(-1, "", null, null));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                consumer.accept(new EasyObjectEvent<>(-1, throwable.getMessage(), null, null));
            }
        });
    }
    /**
     * 返回商品详情图集
     * @param activity
     */
    public static void goodsDetailImageList(EasyActivity activity, String itemId, Consumer<EasyListEvent<JsonObject>> consumer) {
        // Tries four image sources in order: the H5 description, the server, then two third-party
        // endpoints. The first non-empty list is emitted.
        Observable.create((ObservableOnSubscribe<EasyListEvent<JsonObject>>) emitter -> {
            // 返回淘宝客商品详情图集数据
            EasyListEvent<JsonObject> result = AliMamaHttpClient.aliMamaH5apiGoodsDesc(activity, itemId);
            // The H5 result counts only when it is non-null, has code 0 and has at least one
            // entry; its list is re-wrapped with an empty message.
            if (result != null && result.code == 0 && result.list != null && result.list.size() > 0) {
                emitter.onNext(new EasyListEvent<>(0, "", result.list, null));
                emitter.onComplete();
                return;
            }
            // 服务器返回商品详情图集
            JsonObject jsonObject = EasyHttp.get(activity).url("https://api.shopping-guide.example/api/daogouGoods/goodsDetailPics?itemId=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // Server images are taken as-is from the data array; an empty array falls through to
            // the next source.
            if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                List<JsonObject> list = GsonUtils.fromJsonArray(jsonObject.get("data"), JsonObject.class);
                if (list != null && list.size() > 0) {
                    emitter.onNext(new EasyListEvent<>(0, "", list, null));
                    emitter.onComplete();
                    return;
                }
            }
            // taoquanba返回商品详情图集
            jsonObject = EasyHttp.get(activity).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // This source nests images under msg.desc.desc_list; each entry's url, w and h are
            // copied into img, width and height, e.g. {"url":u,"w":750,"h":1000} becomes
            // {"img":u,"width":750,"height":1000}.
            if (GsonUtils.hasJsonObject(jsonObject, "msg")) {
                JsonObject msgObject = jsonObject.get("msg").getAsJsonObject();
                if (GsonUtils.hasJsonObject(msgObject, "desc") && GsonUtils.hasJsonArray(msgObject.get("desc").getAsJsonObject(), "desc_list")) {
                    JsonArray desc_list = msgObject.get("desc").getAsJsonObject().get("desc_list").getAsJsonArray();
                    if (desc_list != null) {
                        List<JsonObject> goodsDetailPics = new ArrayList<>();
                        for (int i = 0; i < desc_list.size(); i++) {
                            JsonObject item = new JsonObject();
                            item.addProperty("img", desc_list.get(i).getAsJsonObject().get("url").getAsString());
                            item.addProperty("width", desc_list.get(i).getAsJsonObject().get("w").getAsInt());
                            item.addProperty("height", desc_list.get(i).getAsJsonObject().get("h").getAsInt());
                            goodsDetailPics.add(item);
                        }
                        // An empty desc_list produces no items and falls through to the last
                        // source.
                        if (goodsDetailPics.size() > 0) {
                            emitter.onNext(new EasyListEvent<>(0, "", goodsDetailPics, null));
                            emitter.onComplete();
                            return;
                        }
                    }
                }
            }
            // ffquan返回商品详情图集
            jsonObject = EasyHttp.get(activity).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-detail-img?goodsId=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // Here data is a string holding JSON text, so it is parsed a second time, and only
            // when it looks like an array of objects, that is, when it starts with "[{".
            if (GsonUtils.has(jsonObject, "data")) {
                String data = jsonObject.get("data").getAsString();
                if (!TextUtils.isEmpty(data) && data.startsWith("[{")) {
                    List<JsonObject> goodsDetailPics = GsonUtils.fromJsonArray(data, JsonObject.class);
                    if (goodsDetailPics!= null && goodsDetailPics.size() > 0) {
                        emitter.onNext(new EasyListEvent<>(0, "", goodsDetailPics, null));
                        emitter.onComplete();
                        return;
                    }
                }
            }
            // All four sources gave nothing usable, so a -1 event with a null list is emitted.
            emitter.onNext(new EasyListEvent<>(-1, "", null, null));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                consumer.accept(new EasyListEvent<>(-1, throwable.getMessage(), null, null));
            }
        });
    }
    /**
     * 返回商品店铺信息
     * @param activity
     */
    public static void goodsShopInfo(EasyActivity activity, String itemId, Consumer<EasyObjectEvent<Shop>> consumer) {
        // Shop lookup order: the goods-detail extra, the server, then two third-party endpoints,
        // each cached for one day.
        Observable.create((ObservableOnSubscribe<EasyObjectEvent<Shop>>) emitter -> {
            // 从淘宝客商品详情中取店铺信息
            EasyObjectEvent<Goods> result = AliMamaHttpClient.aliMamaH5apiGoodsDetail(activity, itemId);
            if (result.code != 0) {
                result = AliMamaHttpClient.aliMamaACSGoodsDetail(activity, itemId);
            }
            // The detail result is used only when its code is 0 and its extra is a Shop instance;
            // any other extra type falls through to the server.
            if (result.code == 0 && result != null && result.extra instanceof Shop) {
                emitter.onNext(new EasyObjectEvent<>(0, "", (Shop) result.extra, null));
                emitter.onComplete();
                return;
            }
            // 服务器获取店铺信息
            JsonObject jsonObject = EasyHttp.get(activity).url("https://api.shopping-guide.example/api/daogouGoods/shopInfo?itemId=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            if (GsonUtils.hasJsonObject(jsonObject, "data")) {
                Shop shopInfo = GsonUtils.fromJson(jsonObject.get("data"), Shop.class);
                if (shopInfo != null) {
                    // When the server omits shopId, sellerId is used in its place, and the shop
                    // type label comes from the data's integer tmall flag, where 1 selects the
                    // first label and any other value the second.
                    if (TextUtils.isEmpty(shopInfo.getShopId())) {
                        shopInfo.setShopId(shopInfo.getSellerId());
                        shopInfo.setShopType(jsonObject.get("data").getAsJsonObject().get("tmall").getAsInt() == 1 ? "天猫" : "淘宝");
                    }
                    emitter.onNext(new EasyObjectEvent<>(0, "", shopInfo, null));
                    emitter.onComplete();
                    return;
                }
            }
            // taoquanba服务器获取店铺信息
            jsonObject = EasyHttp.get(activity).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // The shop object sits at msg.sell.shop_get_response.shop, and every level is checked
            // as an object before it is read.
            if (GsonUtils.hasJsonObject(jsonObject, "msg")) {
                JsonObject msg_json = jsonObject.get("msg").getAsJsonObject();
                if (GsonUtils.hasJsonObject(msg_json, "sell") &&
                        GsonUtils.hasJsonObject(msg_json.get("sell").getAsJsonObject(), "shop_get_response") &&
                        GsonUtils.hasJsonObject(msg_json.get("sell").getAsJsonObject().get("shop_get_response").getAsJsonObject(), "shop")) {
                    JsonObject shop_res = msg_json.get("sell").getAsJsonObject().get("shop_get_response").getAsJsonObject().get("shop").getAsJsonObject();
                    if (shop_res != null ) {
                        Shop shop = new Shop();
                        // Missing fields fall back to the defaults passed to GsonUtils.get: empty
                        // strings, false, or 0.0 for scores.
                        shop.setShopId(GsonUtils.get(shop_res, "sid", ""));
                        shop.setShopName(GsonUtils.get(shop_res, "title", ""));
                        shop.setShopLogo(GsonUtils.get(shop_res, "pic_path", ""));
                        // Here the shop type comes from a boolean mall flag, unlike the integer
                        // tmall flag used by the other sources.
                        shop.setShopType(GsonUtils.get(shop_res, "mall", false) ? "天猫" : "淘宝");
                        shop.setShopUrl(GsonUtils.get(shop_res, "shopUrl", ""));
                        shop.setDsrScore(GsonUtils.get(shop_res, "item_score", 0.0d));
                        // This source has only scores, so each percent field is set to 0.0.
                        shop.setDsrPercent(0.0d);
                        shop.setServiceScore(GsonUtils.get(shop_res, "service_score", 0.0d));
                        shop.setServicePercent(0.0d);
                        shop.setShipScore(GsonUtils.get(shop_res, "delivery_score", 0.0d));
                        shop.setShipPercent(0.0d);
                        emitter.onNext(new EasyObjectEvent<>(0, "", shop, null));
                        emitter.onComplete();
                        return;
                    }
                }
            }
            // ffquan服务器获取店铺信息
            jsonObject = EasyHttp.get(activity).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-shop-info?goodsId=" + itemId)
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // Same mapping as the server branch: the data object becomes a Shop, with sellerId and
            // the tmall flag filling in a missing shopId and type.
            if (GsonUtils.hasJsonObject(jsonObject, "data")) {
                Shop shopInfo = GsonUtils.fromJson(jsonObject.get("data"), Shop.class);
                if (shopInfo!= null) {
                    if (TextUtils.isEmpty(shopInfo.getShopId())) {
                        shopInfo.setShopId(shopInfo.getSellerId());
                        shopInfo.setShopType(jsonObject.get("data").getAsJsonObject().get("tmall").getAsInt() == 1 ? "天猫" : "淘宝");
                    }
                    emitter.onNext(new EasyObjectEvent<>(0, "", shopInfo, null));
                    emitter.onComplete();
                    return;
                }
            }
            // No source produced a shop, so a -1 event with null data is emitted.
            emitter.onNext(new EasyObjectEvent<>(-1, "", null, null));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                consumer.accept(new EasyObjectEvent<>(-1, throwable.getMessage(), null, null));
            }
        });
    }
    /**
     * 搜索框自动补全词
     * @param activity
     * @param q
     * @param consumer
     */
    public static void suggest(EasyActivity activity, String q, Consumer<EasyListEvent<String>> consumer) {
        // Suggestions come from up to four sources in order, and the first one that returns a
        // non-empty list wins; the query is URL-encoded with Uri.encode before it goes into each
        // URL.
        Observable.create((ObservableOnSubscribe<EasyListEvent<String>>) emitter -> {
            // 淘宝客服务器查询自动补全搜索词
            EasyListEvent<String> result = AliMamaHttpClient.taobaoSuggest(activity, q);
            // The suggestion call's list is used only when it is non-null, has code 0 and is
            // non-empty.
            if (result != null && result.code == 0 && result.list != null && result.list.size() > 0) {
                emitter.onNext(new EasyListEvent<>(0, "", result.list, null));
                emitter.onComplete();
                return;
            }
            // 服务器查询自动补全搜索词
            JsonObject jsonObject = EasyHttp.get(activity).url("https://api.shopping-guide.example/api/daogouCommon/searchSuggestionList?keyword=" + Uri.encode(q))
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // Server suggestions are objects, and only each one's "kw" string is kept.
            if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                if (jsonArray != null && jsonArray.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        list.add(jsonArray.get(i).getAsJsonObject().get("kw").getAsString());
                    }
                    emitter.onNext(new EasyListEvent<>(0, "", list, null));
                    emitter.onComplete();
                    return;
                }
            }
            // taoquanba查询自动补全搜索词
            jsonObject = EasyHttp.get(activity).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/serach/title?key=" + Uri.encode(q))
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // Here msg is itself the array, and each object's "key" string is taken.
            if (GsonUtils.hasJsonArray(jsonObject, "msg")) {
                JsonArray jsonArray = jsonObject.get("msg").getAsJsonArray();
                if (jsonArray != null && jsonArray.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        list.add(jsonArray.get(i).getAsJsonObject().get("key").getAsString());
                    }
                    emitter.onNext(new EasyListEvent<>(0, "", list, null));
                    emitter.onComplete();
                    return;
                }
            }
            // fenxianglife查询自动补全搜索词
            jsonObject = EasyHttp.get(activity).url("https://api.fenxianglife.com/njia/goods/keywords/associative?keywords=" + Uri.encode(q))
                    .cacheTime(86400)
                    .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                    .executeToJson();
            // This source returns plain strings under data.list, so each element is read directly
            // as a string.
            if (GsonUtils.hasJsonObject(jsonObject, "data") && GsonUtils.hasJsonArray(jsonObject.get("data").getAsJsonObject(), "list")) {
                JsonArray jsonArray = jsonObject.get("data").getAsJsonObject().get("list").getAsJsonArray();
                if (jsonArray != null && jsonArray.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        list.add(jsonArray.get(i).getAsString());
                    }
                    emitter.onNext(new EasyListEvent<>(0, "", list, null));
                    emitter.onComplete();
                    return;
                }
            }
            // No source gave suggestions, so a -1 event with a null list is emitted.
            emitter.onNext(new EasyListEvent<>(-1, "", null, null));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                consumer.accept(new EasyListEvent<>(-1, throwable.getMessage(), null, null));
            }
        });
    }
    /**
     * 返回热门搜索词
     * @param activity
     */
    public static EasyHttpPost hotWords(EasyActivity activity) {
        // Sends no extra parameters, and the response is cached for 86400 seconds, so hot words
        // refresh at most about once a day.
        return EasyHttp.post(activity).url("/api/daogouCommon/hotWords").cacheTime(86400);
    }
}
