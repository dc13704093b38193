// Stands in for the app's server: its data (seed files under /backend/ plus what the app writes, kept in memory).
package cn.drabevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * 后台替身的数据: 种子数据与 App 写入的内容, 以及对它们的查询
 */
class BackendStore {
    static final String SERVER = "https://api.shopping-guide.example";
    static final String DETAIL_ACTIVITY = "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long HOUR = TimeUnit.HOURS.toMillis(1);
    static final long DAY = TimeUnit.DAYS.toMillis(1);

    final long now = System.currentTimeMillis();
    final JsonObject home = load("home.json").getAsJsonObject();
    final JsonArray areas = load("areas.json").getAsJsonArray();
    final JsonArray preload = load("preload.json").getAsJsonArray();
    final JsonObject autoUpdate;
    final List<JsonObject> categories = new ArrayList<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    /** 种子商品 (含 categoryId, priceHistory 等内部字段) */
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    /** 发给 App 的商品 */
    final Map<String, JsonObject> goodsOut = new LinkedHashMap<>();
    final Map<String, JsonObject> specials = new LinkedHashMap<>();
    final Map<String, Integer> hotWords = new LinkedHashMap<>();

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String[]> logins = new HashMap<>();
    final Map<String, String> socialLogins = new HashMap<>();
    final Map<String, JsonObject> partners = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, List<JsonObject>> addresses = new HashMap<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> pushes = new ArrayList<>();

    final Map<String, JsonObject> circles = new LinkedHashMap<>();
    final List<JsonObject> posts = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, Set<String>> upvotes = new HashMap<>();

    final Map<String, String> shortCodes = new HashMap<>();
    final Map<String, String> longUrls = new HashMap<>();
    final Map<String, JsonObject> shareTokens = new LinkedHashMap<>();
    final Map<String, String> taoTokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextId = 100;

    BackendStore() {
        JsonObject catalog = load("catalog.json").getAsJsonObject();
        for (JsonElement e : catalog.getAsJsonArray("categories")) {
            categories.add(e.getAsJsonObject());
        }
        for (JsonElement e : catalog.getAsJsonArray("shops")) {
            shops.put(str(e, "shopId"), e.getAsJsonObject());
        }
        for (JsonElement e : catalog.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.put(str(g, "itemId"), g);
            goodsOut.put(str(g, "itemId"), goodsOut(g));
        }
        for (JsonElement e : home.getAsJsonArray("specials")) {
            specials.put(str(e, "specialId"), e.getAsJsonObject());
        }
        for (JsonElement e : home.getAsJsonArray("hotWords")) {
            hotWords.put(str(e, "word"), e.getAsJsonObject().get("count").getAsInt());
        }
        for (JsonElement e : home.getAsJsonArray("shareTokens")) {
            shareTokens.put(str(e, "code"), e.getAsJsonObject());
        }

        JsonObject u = load("users.json").getAsJsonObject();
        for (JsonElement e : u.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            JsonObject user = account.getAsJsonObject("user");
            String userId = str(user, "userId");
            users.put(userId, user);
            logins.put(str(account, "account"), new String[]{str(account, "password"), userId});
            if (account.has("partner")) {
                partners.put(userId, account.getAsJsonObject("partner"));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement a : account.getAsJsonArray("addresses")) {
                list.add(a.getAsJsonObject());
            }
            addresses.put(userId, list);
        }
        for (JsonElement e : u.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("at", now - n.get("hoursAgo").getAsLong() * HOUR);
            notifications.add(n);
        }
        autoUpdate = u.getAsJsonObject("autoUpdate");

        JsonObject c = load("circles.json").getAsJsonObject();
        for (JsonElement e : c.getAsJsonArray("circles")) {
            circles.put(str(e, "circleId"), e.getAsJsonObject());
        }
        for (JsonElement e : c.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("at", now - p.get("hoursAgo").getAsLong() * HOUR);
            posts.add(p);
        }
        for (JsonElement e : c.getAsJsonArray("comments")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("at", now - m.get("hoursAgo").getAsLong() * HOUR);
            comments.add(m);
        }
    }

    static JsonElement load(String file) {
        try (Reader reader = new InputStreamReader(BackendStore.class.getResourceAsStream("/backend/" + file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            throw new IllegalStateException("backend data " + file, e);
        }
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static String time(long ms, ZoneId zone) {
        return Instant.ofEpochMilli(ms).atZone(zone).format(TIME);
    }

    String newId() {
        return "" + (++nextId);
    }

    // region 商品

    private JsonObject goodsOut(JsonObject g) {
        JsonObject o = g.deepCopy();
        for (String key : new String[]{"categoryId", "daysAgo", "couponDays", "priceHistory", "extraInfoVideoUrl"}) {
            o.remove(key);
        }
        JsonObject shop = shops.get(str(g, "shopId"));
        String itemId = str(g, "itemId");
        o.addProperty("shopName", str(shop, "shopName"));
        o.addProperty("itemMarketType", str(shop, "shopType"));
        o.addProperty("itemFrom", "");
        LocalDate today = LocalDate.now();
        o.addProperty("createAt", time(now - g.get("daysAgo").getAsLong() * DAY, ZoneId.systemDefault()));
        o.addProperty("click_url", SERVER + "/item?itemId=" + itemId);
        if (num(g, "couponValue") > 0) {
            String end = today.plusDays(g.get("couponDays").getAsLong()).atTime(23, 59, 59).format(TIME);
            o.addProperty("couponStartTime", today.minusDays(1).atStartOfDay().format(TIME));
            o.addProperty("couponEndTime", end);
            o.addProperty("goodsEndTime", end);
            o.addProperty("couponUrl", SERVER + "/coupon?activityId=" + str(g, "couponActivityId") + "&itemId=" + itemId);
            o.addProperty("coupon_click_url", SERVER + "/uland?itemId=" + itemId + "&activityId=" + str(g, "couponActivityId"));
        } else {
            o.addProperty("couponStartTime", "");
            o.addProperty("couponEndTime", "");
            o.addProperty("goodsEndTime", "");
            o.addProperty("couponUrl", "");
            o.addProperty("coupon_click_url", "");
        }
        return o;
    }

    /** 类目及其子类目的编号 */
    Set<String> categoryIds(String categoryId) {
        Set<String> ids = new HashSet<>();
        ids.add(categoryId);
        for (JsonObject c : categories) {
            if (str(c, "categoryId").equals(categoryId)) {
                for (JsonElement sub : c.getAsJsonArray("subList")) {
                    ids.add(str(sub, "categoryId"));
                }
            }
        }
        return ids;
    }

    JsonObject category(String categoryId) {
        for (JsonObject c : categories) {
            if (str(c, "categoryId").equals(categoryId)) {
                return c;
            }
        }
        return null;
    }

    String categoryName(String categoryId) {
        for (JsonObject c : categories) {
            for (JsonElement sub : c.getAsJsonArray("subList")) {
                if (str(sub, "categoryId").equals(categoryId)) {
                    return str(c, "categoryName") + " " + str(sub, "categoryName");
                }
            }
        }
        return "";
    }

    /** 过滤 (有券, 天猫) 并排序后的商品 */
    List<JsonObject> goodsList(Predicate<JsonObject> filter, boolean hasCoupon, boolean tmall, String sortType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            JsonObject o = goodsOut.get(str(g, "itemId"));
            if (filter.test(g) && (!hasCoupon || num(g, "couponValue") > 0) && (!tmall || "天猫".equals(str(o, "itemMarketType")))) {
                list.add(o);
            }
        }
        list.sort(sorter(sortType));
        return list;
    }

    static Comparator<JsonObject> sorter(String sortType) {
        switch (sortType == null ? "" : sortType) {
            case "sale":
                return Comparator.comparingDouble((JsonObject o) -> -num(o, "saleQty"));
            case "price":
                return Comparator.comparingDouble((JsonObject o) -> num(o, "salePrice") - num(o, "couponValue"));
            case "price_desc":
                return Comparator.comparingDouble((JsonObject o) -> num(o, "couponValue") - num(o, "salePrice"));
            case "coupon":
                return Comparator.comparingDouble((JsonObject o) -> -num(o, "couponValue"));
            case "new":
                return Comparator.comparing((JsonObject o) -> str(o, "createAt")).reversed();
            default:
                return Comparator.comparingDouble((JsonObject o) -> -num(o, "isHot"));
        }
    }

    /** 搜索: 名称命中的在前, 只有类目或店铺命中的在后并标为 alimama */
    List<JsonObject> search(String keyword, boolean hasCoupon, boolean tmall, String sortType) {
        final String[] terms = keyword.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> byName = goodsList(g -> matches(str(g, "goodsName"), terms), hasCoupon, tmall, sortType);
        List<JsonObject> more = goodsList(g -> !matches(str(g, "goodsName"), terms)
                && matches(categoryName(str(g, "categoryId")) + " " + str(shops.get(str(g, "shopId")), "shopName"), terms), hasCoupon, tmall, sortType);
        for (JsonObject o : more) {
            JsonObject copy = o.deepCopy();
            copy.addProperty("itemFrom", "alimama");
            byName.add(copy);
        }
        return byName;
    }

    static boolean matches(String text, String[] terms) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String term : terms) {
            if (!lower.contains(term)) {
                return false;
            }
        }
        return true;
    }

    List<JsonObject> recommend(JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : goodsList(x -> str(x, "categoryId").equals(str(g, "categoryId")) && x != g, false, false, "sale")) {
            list.add(o);
        }
        String top = str(g, "categoryId").substring(0, 1);
        for (JsonObject o : goodsList(x -> str(x, "categoryId").startsWith(top) && !str(x, "categoryId").equals(str(g, "categoryId")), false, false, "sale")) {
            list.add(o);
        }
        return list.size() > 4 ? list.subList(0, 4) : list;
    }

    void countSearch(String keyword) {
        String word = keyword.trim();
        if (!word.isEmpty()) {
            hotWords.put(word, hotWords.getOrDefault(word, 0) + 1);
        }
    }

    List<String> topHotWords(int max) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(hotWords.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < max; i++) {
            words.add(entries.get(i).getKey());
        }
        return words;
    }

    /** 每日价格, 由种子中的调价点 (几天前, 价格) 逐日展开 */
    List<Float> priceLine(JsonObject g) {
        JsonArray history = g.getAsJsonArray("priceHistory");
        List<Float> line = new ArrayList<>();
        if (history == null || history.size() == 0) {
            return line;
        }
        int first = history.get(0).getAsJsonObject().get("daysAgo").getAsInt();
        for (int day = first; day >= 0; day--) {
            float price = (float) num(g, "salePrice");
            for (JsonElement point : history) {
                if (point.getAsJsonObject().get("daysAgo").getAsInt() >= day) {
                    price = point.getAsJsonObject().get("price").getAsFloat();
                }
            }
            line.add(price);
        }
        return line;
    }

    // endregion 商品

    // region 用户

    String login(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    JsonObject userOut(String userId, String token) {
        JsonObject o = users.get(userId).deepCopy();
        o.addProperty("token", token);
        return o;
    }

    // endregion 用户
}
