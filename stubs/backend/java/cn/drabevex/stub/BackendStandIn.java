// Stands in for the app's server and the price-history host: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80.
package cn.drabevex.stub;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static cn.drabevex.stub.BackendStore.DETAIL_ACTIVITY;
import static cn.drabevex.stub.BackendStore.SERVER;
import static cn.drabevex.stub.BackendStore.num;
import static cn.drabevex.stub.BackendStore.str;

/**
 * 后台替身: App 自己的服务器 (https://api.shopping-guide.example) 与比价历史价格服务, 由测试与启动命令在进程内启动
 */
public class BackendStandIn {
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    private static BackendStore store;

    interface Route {
        Object answer(Req req) throws Exception;
    }

    /**
     * 启动替身 (可重复调用), 监听后返回
     */
    public static synchronized void start() {
        // A JVM-wide mark: each Robolectric sandbox loads this class anew, but the first one's servers keep serving.
        if (store != null || System.getProperty("stub.backend.running") != null) {
            return;
        }
        store = new BackendStore();
        routes();
        final Exception[] failure = new Exception[1];
        // The servers' dispatcher threads inherit daemon from this thread, so they never keep the JVM alive.
        Thread thread = new Thread(() -> {
            try {
                HttpHandler handler = BackendStandIn::serve;
                KeyStore keyStore = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                    keyStore.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                InetAddress local = InetAddress.getByName("127.0.0.1");
                HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
                for (HttpServer server : new HttpServer[]{https, http}) {
                    server.createContext("/", handler);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend-stand-in");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            store = null;
            throw new IllegalStateException("backend stand-in did not start", failure[0]);
        }
        System.setProperty("stub.backend.running", "1");
    }

    // region 传输

    static class Req {
        final String host;
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        byte[] body;

        Req(HttpExchange ex) throws IOException {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.toLowerCase(Locale.ROOT);
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            for (String header : cookieHeaders == null ? Collections.<String>emptyList() : cookieHeaders) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2) {
                        cookies.put(kv[0], kv[1]);
                    }
                }
            }
        }

        private void parse(String query) throws IOException {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }

        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 客户端时区 (参数 utc, 如 "8" 或 "5.5"), 缺省为本机时区 */
        ZoneId zone() {
            try {
                return ZoneOffset.ofTotalSeconds(Math.round(Float.parseFloat(p("utc")) * 3600));
            } catch (RuntimeException e) {
                return ZoneId.systemDefault();
            }
        }
    }

    static class Raw {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            Object answer;
            synchronized (store) {
                answer = route(req);
            }
            Raw raw = answer instanceof Raw ? (Raw) answer
                    : new Raw(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            if (raw.location != null) {
                ex.getResponseHeaders().set("Location", raw.location);
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = fail(10000, "" + e).toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Object route(Req req) throws Exception {
        if (req.host.startsWith("browser.gwdang.com")) {
            return "/extension".equals(req.path) ? priceTrend(req) : page(req);
        }
        Route r = ROUTES.get(req.path);
        if (r != null) {
            return r.answer(req);
        }
        if (req.path.startsWith("/img/")) {
            return new Raw(200, "image/png", image(req.path.substring(5)));
        }
        if (req.path.startsWith("/oss/")) {
            return ossFile(req);
        }
        if (req.path.startsWith("/s/") && store.longUrls.containsKey(req.path.substring(3))) {
            Raw redirect = new Raw(302, "text/plain", new byte[0]);
            redirect.location = store.longUrls.get(req.path.substring(3));
            return redirect;
        }
        if (req.path.startsWith("/api/")) {
            return new Raw(404, "application/json; charset=utf-8", fail(44000, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
        }
        return page(req);
    }

    // endregion 传输

    // region 应答

    static JsonObject ok(String message, JsonElement data, JsonElement extra) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        o.add("data", data);
        if (extra != null) {
            o.add("extra", extra);
        }
        return o;
    }

    static JsonObject ok(JsonElement data, JsonElement extra) {
        return ok("成功", data, extra);
    }

    static JsonObject ok(JsonElement data) {
        return ok("成功", data, null);
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject noLogin() {
        return fail(11001, "请先登录");
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray array = new JsonArray();
        for (JsonElement e : list) {
            array.add(e);
        }
        return array;
    }

    /** 按 count (缺省 20) 与 page (从 1 开始) 分页 */
    static JsonArray page(List<? extends JsonElement> list, Req req) {
        int count = req.i("count", 20) > 0 ? req.i("count", 20) : 20;
        int from = (Math.max(1, req.i("page", 1)) - 1) * count;
        return array(from >= list.size() ? Collections.<JsonElement>emptyList() : list.subList(from, Math.min(list.size(), from + count)));
    }

    static JsonArray parseArray(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keyValues[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) keyValues[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) keyValues[i], (Boolean) v);
            } else {
                o.addProperty((String) keyValues[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    static String userId(Req req) {
        String token = req.cookies.get("token");
        return token == null ? null : store.sessions.get(token);
    }

    // endregion 应答

    private static void routes() {
        // region 商品
        ROUTES.put("/api/daogouCommon/init", req -> {
            JsonObject extra = sortExtra();
            for (String key : new String[]{"topBannerList", "buttonList", "holidayList", "toutiaoList", "smallBannerList", "lableList"}) {
                extra.add(key, store.home.get(key));
            }
            JsonArray categoryList = new JsonArray();
            for (JsonObject c : store.categories) {
                categoryList.add(obj("categoryId", str(c, "categoryId"), "categoryName", str(c, "categoryName"), "logo", str(c, "logo")));
            }
            extra.add("categoryList", categoryList);
            return ok(page(store.goodsList(g -> true, false, false, ""), req), extra);
        });
        ROUTES.put("/api/daogouGoods/goodsList", req ->
                ok(page(store.goodsList(g -> true, "1".equals(req.p("hasCoupon")), false, req.p("sortType")), req), sortExtra()));
        ROUTES.put("/api/daogouGoods/virtualCategoryList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.categories) {
                list.add(obj("categoryId", str(c, "categoryId"), "categoryName", str(c, "categoryName"),
                        "subList", c.get("subList"), "topBannerList", c.get("topBannerList")));
            }
            return ok(array(list));
        });
        ROUTES.put("/api/daogouGoods/virtualCategoryGoodsList", req -> {
            Set<String> ids = store.categoryIds(req.p("categoryId"));
            JsonObject category = store.category(req.p("categoryId"));
            JsonObject extra = sortExtra();
            extra.add("topBannerList", category != null ? category.get("topBannerList") : new JsonArray());
            extra.add("categoryList", category != null ? category.get("subList") : new JsonArray());
            return ok(page(store.goodsList(g -> ids.contains(str(g, "categoryId")), "1".equals(req.p("hasCoupon")), false, req.p("sortType")), req), extra);
        });
        ROUTES.put("/api/daogouGoods/goodsSearchV3", req -> {
            if (req.i("page", 1) <= 1) {
                store.countSearch(req.p("searchInfo"));
            }
            List<JsonObject> list = store.search(req.p("searchInfo"), "1".equals(req.p("hasCoupon")), "1".equals(req.p("isTmall")), req.p("sortType"));
            int count = req.i("count", 20) > 0 ? req.i("count", 20) : 20;
            JsonObject extra = sortExtra();
            extra.addProperty("totalPage", Math.max(1, (list.size() + count - 1) / count));
            String mamaBegin = "";
            for (JsonObject o : list) {
                if ("alimama".equals(str(o, "itemFrom"))) {
                    mamaBegin = str(o, "itemId");
                    break;
                }
            }
            extra.addProperty("mamaBeginItemId", mamaBegin);
            return ok(page(list, req), extra);
        });
        ROUTES.put("/api/daogouGoods/goodsDetailV3", req -> {
            JsonObject g = store.goods.get(req.p("itemId"));
            if (g == null) {
                return fail(44000, "商品不存在");
            }
            return ok(store.goodsOut.get(req.p("itemId")), obj("recommendGoodsList", array(store.recommend(g))));
        });
        ROUTES.put("/api/daogouGoods/goodsExtraInfo", req -> {
            JsonObject g = store.goods.get(req.p("itemId"));
            if (g == null) {
                return fail(44000, "商品不存在");
            }
            // The extra info may bring a video that the detail answer lacks.
            JsonObject o = store.goodsOut.get(req.p("itemId")).deepCopy();
            if (g.has("extraInfoVideoUrl")) {
                o.addProperty("videoUrl", str(g, "extraInfoVideoUrl"));
            }
            return ok(o);
        });
        ROUTES.put("/api/daogouGoods/goodsDetailPics", req -> {
            JsonObject o = store.goodsOut.get(req.p("itemId"));
            if (o == null) {
                return fail(44000, "商品不存在");
            }
            List<JsonObject> pics = new ArrayList<>();
            for (JsonElement img : o.getAsJsonArray("img")) {
                pics.add(obj("img", img.getAsString(), "width", 750, "height", 750));
            }
            return ok(array(pics));
        });
        ROUTES.put("/api/daogouGoods/shopInfo", req -> {
            JsonObject g = store.goods.get(req.p("itemId"));
            if (g == null) {
                return fail(44000, "商品不存在");
            }
            JsonObject shop = store.shops.get(str(g, "shopId")).deepCopy();
            shop.addProperty("sellerId", str(shop, "shopId"));
            return ok(shop);
        });
        ROUTES.put("/api/daogouGoods/shopGoodsList", req ->
                ok(page(store.goodsList(g -> str(g, "shopId").equals(req.p("shopId")), "1".equals(req.p("hasCoupon")), false, req.p("sortType")), req), sortExtra()));
        ROUTES.put("/api/daogouGoods/specialList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : store.specials.values()) {
                list.add(special(s));
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/daogouGoods/specialGoodsList", req -> {
            JsonObject s = store.specials.get(req.p("specialId"));
            if (s == null) {
                return fail(44000, "专题不存在");
            }
            Set<String> itemIds = new HashSet<>();
            List<JsonObject> tabs = new ArrayList<>();
            // An empty tab asks for the first tab, which the list shows as selected.
            String specialTab = req.p("specialTab");
            for (JsonElement tab : s.getAsJsonArray("tabs")) {
                tabs.add(obj("id", str(s, "specialId"), "tab", str(tab, "tab"), "text", str(tab, "text")));
                if (specialTab.isEmpty()) {
                    specialTab = str(tab, "tab");
                }
                if (specialTab.equals(str(tab, "tab"))) {
                    for (JsonElement id : tab.getAsJsonObject().getAsJsonArray("itemIds")) {
                        itemIds.add(id.getAsString());
                    }
                }
            }
            JsonObject info = special(s);
            info.add("content", s.get("content"));
            JsonObject extra = sortExtra();
            extra.add("specialTabList", array(tabs));
            extra.add("specialInfo", info);
            return ok(page(store.goodsList(g -> itemIds.contains(str(g, "itemId")), "1".equals(req.p("hasCoupon")), false, req.p("sortType")), req), extra);
        });
        ROUTES.put("/api/daogouCommon/hotWords", req -> ok(obj("smallBannerList", store.home.get("searchSmallBannerList"),
                "hotActions", store.home.get("hotActions"), "hotWords", String.join(";", store.topHotWords(10)))));
        ROUTES.put("/api/daogouCommon/searchSuggestionList", req -> {
            String keyword = req.p("keyword").trim().toLowerCase(Locale.ROOT);
            Set<String> words = new LinkedHashSet<>(store.topHotWords(100));
            for (JsonObject c : store.categories) {
                for (JsonElement sub : c.getAsJsonArray("subList")) {
                    words.add(str(sub, "categoryName"));
                }
            }
            for (JsonObject g : store.goods.values()) {
                words.add(str(g, "goodsName").split(" ")[0]);
            }
            List<JsonObject> list = new ArrayList<>();
            for (String word : words) {
                if (!keyword.isEmpty() && word.toLowerCase(Locale.ROOT).contains(keyword) && list.size() < 10) {
                    list.add(obj("kw", word));
                }
            }
            return ok(array(list));
        });
        ROUTES.put("/api/daogouCommon/selectedItem", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : store.goodsList(g -> true, false, false, "new")) {
                list.add(hdk(o));
            }
            return ok(page(list, req), obj("openClickUrl", store.home.get("openClickUrl")));
        });
        ROUTES.put("/api/daogouCommon/subjectHot", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.home.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                List<JsonObject> items = new ArrayList<>();
                int shares = 0;
                for (JsonElement id : s.getAsJsonArray("itemIds")) {
                    JsonObject item = hdk(store.goodsOut.get(id.getAsString()));
                    shares += Integer.parseInt(str(item, "share_times"));
                    items.add(item);
                }
                list.add(obj("id", str(s, "id"), "addtime", (store.now - s.get("hoursAgo").getAsLong() * BackendStore.HOUR) / 1000,
                        "share_times", "" + shares, "name", str(s, "name"), "copy_content", escape(str(s, "copy")), "item_data", array(items)));
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/daogouGoods/alimamaUlandUrl", req -> {
            JsonObject o = store.goodsOut.get(req.p("itemId"));
            if (o == null) {
                return fail(44000, "商品不存在");
            }
            String relationId = "";
            String userId = userId(req);
            if (userId != null && store.partners.containsKey(userId)) {
                relationId = str(store.partners.get(userId), "relation_id");
            }
            String uland = SERVER + "/uland?itemId=" + str(o, "itemId") + (relationId.isEmpty() ? "" : "&relationId=" + relationId);
            JsonObject info = obj("couponValue", num(o, "couponValue"), "couponCondition", num(o, "couponCondition"),
                    "couponStartTime", str(o, "couponStartTime"), "couponEndTime", str(o, "couponEndTime"),
                    "commissionRate", num(o, "fanLiPercent"), "ulandUrl", uland, "clickUrl", str(o, "click_url"),
                    "shareUrl", SERVER + "/share/goodsDetail?itemId=" + str(o, "itemId"));
            if ("1".equals(req.p("tkl"))) {
                info.addProperty("taoToken", taoToken(uland));
            }
            return ok(info);
        });
        ROUTES.put("/api/daogouCommon/createTaoToken", req -> {
            JsonObject o = store.goodsOut.get(req.p("itemId"));
            String url = req.p("originalUrl").startsWith("http") ? req.p("originalUrl") : SERVER + "/item?itemId=" + req.p("itemId");
            JsonObject info = obj("taoToken", taoToken(url), "ulandUrl", url, "shareUrl", SERVER + "/share/goodsDetail?itemId=" + req.p("itemId"));
            if (o != null) {
                info.addProperty("couponValue", num(o, "couponValue"));
                info.addProperty("couponCondition", num(o, "couponCondition"));
                info.addProperty("couponStartTime", str(o, "couponStartTime"));
                info.addProperty("couponEndTime", str(o, "couponEndTime"));
                info.addProperty("commissionRate", num(o, "fanLiPercent"));
                info.addProperty("clickUrl", str(o, "click_url"));
            }
            return ok(info);
        });
        // endregion 商品

        // region 用户 (路径与 res/values/config.xml 的 api_user_* / api_address_* 一致)
        ROUTES.put("/api/user/login", req -> {
            String[] login = store.logins.get(req.p("act"));
            if (login == null || !login[0].equals(req.p("pwd"))) {
                return fail(40000, "账号或密码错误");
            }
            return ok("登录成功", store.userOut(login[1], store.login(login[1])), null);
        });
        ROUTES.put("/api/user/socialLogin", req -> {
            String key = req.p("type") + ":" + req.p("key");
            String userId = store.socialLogins.get(key);
            if (userId == null) {
                userId = store.newId();
                store.users.put(userId, obj("userId", userId, "masterId", "0", "avatar", req.p("avatar"), "nickName", req.p("nickName"),
                        "gender", req.i("gender", 0), "phone", "", "signature", "", "lpwd", "0", "redMoney", 0.0));
                store.socialLogins.put(key, userId);
                store.addresses.put(userId, new ArrayList<>());
            }
            return ok("登录成功", store.userOut(userId, store.login(userId)), null);
        });
        ROUTES.put("/api/user/tokenLogin", req -> {
            String userId = userId(req);
            return userId == null ? fail(11002, "登录已过期，请重新登录") : ok(store.userOut(userId, req.cookies.get("token")));
        });
        ROUTES.put("/api/user/update", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            JsonObject user = store.users.get(userId);
            for (String key : new String[]{"nickName", "signature"}) {
                if (req.params.containsKey(key)) {
                    user.addProperty(key, req.p(key));
                }
            }
            if (req.params.containsKey("gender")) {
                user.addProperty("gender", req.i("gender", 0));
            }
            return ok("修改成功", store.userOut(userId, req.cookies.get("token")), null);
        });
        ROUTES.put("/api/user/uploadAvatarV2", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            store.users.get(userId).addProperty("avatar", req.p("avatar"));
            return ok("头像已更新", store.userOut(userId, req.cookies.get("token")), null);
        });
        ROUTES.put("/api/user/get", req -> {
            JsonObject user = store.users.get(req.p("uid"));
            if (user == null) {
                return fail(44000, "用户不存在");
            }
            return ok(obj("userId", str(user, "userId"), "nickName", str(user, "nickName"), "avatar", str(user, "avatar"),
                    "gender", user.get("gender"), "signature", str(user, "signature")));
        });
        ROUTES.put("/api/user/logout", req -> {
            store.sessions.remove("" + req.cookies.get("token"));
            return ok("已退出登录", new JsonObject(), null);
        });
        ROUTES.put("/api/address/list", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : store.addresses.get(userId)) {
                if (req.i("addressType", 0) == 0 || a.get("addressType").getAsInt() == req.i("addressType", 0)) {
                    list.add(a);
                }
            }
            return ok(array(list));
        });
        ROUTES.put("/api/address/add", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            JsonObject a = obj("addressId", store.newId(), "addressType", req.i("addressType", 0));
            setAddress(a, req);
            store.addresses.get(userId).add(a);
            return ok("添加成功", a, null);
        });
        ROUTES.put("/api/address/update", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            for (JsonObject a : store.addresses.get(userId)) {
                if (str(a, "addressId").equals(req.p("addressId"))) {
                    setAddress(a, req);
                    return ok("修改成功", a, null);
                }
            }
            return fail(44000, "地址不存在");
        });
        ROUTES.put("/api/address/delete", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            boolean removed = store.addresses.get(userId).removeIf(a -> str(a, "addressId").equals(req.p("addressId")));
            return removed ? ok("删除成功", new JsonObject(), null) : fail(44000, "地址不存在");
        });
        ROUTES.put("/api/common/arealist", req -> {
            JsonArray children = req.i("parentId", 0) == 0 ? store.areas : areaChildren(store.areas, req.i("parentId", 0));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement a : children == null ? new JsonArray() : children) {
                list.add(obj("id", a.getAsJsonObject().get("id").getAsInt(), "areaname", str(a, "areaname")));
            }
            return ok(array(list));
        });
        ROUTES.put("/api/feedback/add", req -> {
            String userId = userId(req);
            JsonObject f = obj("id", store.newId(), "parentId", req.p("parentId"), "deviceToken", req.p("deviceToken"),
                    "userId", userId == null ? "" : userId, "tag", req.p("tag"), "content", req.p("content"),
                    "images", parseArray(req.p("images")), "contactInfo", req.p("contactInfo"), "custom", req.p("custom"),
                    "at", System.currentTimeMillis());
            store.feedbacks.add(f);
            return ok("感谢您的反馈", obj("id", str(f, "id")), null);
        });
        ROUTES.put("/api/feedback/userList", req -> {
            String userId = userId(req);
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.feedbacks.size() - 1; i >= 0; i--) {
                JsonObject f = store.feedbacks.get(i);
                if ((!req.p("deviceToken").isEmpty() && req.p("deviceToken").equals(str(f, "deviceToken")))
                        || (userId != null && userId.equals(str(f, "userId")))) {
                    list.add(feedbackOut(f, req));
                }
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/feedback/detail", req -> {
            for (JsonObject f : store.feedbacks) {
                if (str(f, "id").equals(req.p("id"))) {
                    List<JsonObject> replies = new ArrayList<>();
                    for (JsonObject r : store.feedbacks) {
                        if (str(r, "parentId").equals(req.p("id"))) {
                            replies.add(feedbackOut(r, req));
                        }
                    }
                    return ok(feedbackOut(f, req), obj("replyList", array(replies)));
                }
            }
            return fail(44000, "反馈不存在");
        });
        ROUTES.put("/api/common/preloadlist", req -> {
            JsonArray list = store.preload.deepCopy();
            list.add(obj("key", "timestamp", "value", "" + System.currentTimeMillis()));
            return ok(list);
        });
        ROUTES.put("/api/common/autoUpdate", req -> ok(store.autoUpdate));
        ROUTES.put("/api/common/notificationUnReadQty", req -> {
            long lastRead = readTime(req.p("lastReadTime"));
            int qty = 0;
            for (JsonObject n : store.notifications) {
                if (n.get("at").getAsLong() > lastRead) {
                    qty++;
                }
            }
            return ok(obj("unReadQty", qty));
        });
        ROUTES.put("/api/notification/list", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.notifications.size() - 1; i >= 0; i--) {
                list.add(notificationOut(store.notifications.get(i), req));
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/notification/detail", req -> {
            for (JsonObject n : store.notifications) {
                if (str(n, "id").equals(req.p("id"))) {
                    return ok(notificationOut(n, req));
                }
            }
            return fail(44000, "消息不存在");
        });
        ROUTES.put("/api/push/pushSend", req -> {
            JsonObject push = obj("id", store.newId(), "title", req.p("title"), "text", req.p("text"), "uid", req.p("uid"),
                    "alias_type", req.p("alias_type"), "after_open", req.p("after_open"), "custom", req.p("custom"), "start_time", req.p("start_time"));
            store.pushes.add(push);
            return ok("推送已提交", obj("id", str(push, "id")), null);
        });
        ROUTES.put("/api/oss/authUploadUrlV2", req -> {
            String name = req.p("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/oss/" + (req.p("dir").isEmpty() ? "pics" : req.p("dir")) + "/" + UUID.randomUUID().toString().substring(0, 8) + "-" + name;
            return ok(obj("uploadUrl", SERVER + path + "?signature=" + UUID.randomUUID().toString().replace("-", ""), "fileUrl", SERVER + path));
        });
        ROUTES.put("/api/common/shorten", req -> {
            String longUrl = req.p("longUrl");
            if (longUrl.isEmpty()) {
                return fail(41000, "longUrl 不能为空");
            }
            String code = store.shortCodes.get(longUrl);
            if (code == null) {
                code = Integer.toString(1000 + store.shortCodes.size(), 36);
                store.shortCodes.put(longUrl, code);
                store.longUrls.put(code, longUrl);
            }
            return ok(obj("shortUrl", SERVER + "/s/" + code, "longUrl", longUrl));
        });
        ROUTES.put("/api/sharetoken/get", req -> {
            String code = req.p("code");
            for (JsonObject t : store.shareTokens.values()) {
                String c = str(t, "code");
                if (code.length() > 2 && c.substring(1, c.length() - 1).equals(code.substring(1, code.length() - 1))) {
                    return ok(t);
                }
            }
            return fail(44000, "口令不存在或已过期");
        });
        ROUTES.put("/api/sharetoken/add", req -> {
            String code = "∞" + Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 2176782336L, 36) + "∞";
            JsonObject t = obj("code", code, "title", req.p("title"), "img", parseArray(req.p("img")),
                    "type", req.p("type"), "action", req.p("action"), "args", req.p("args"));
            store.shareTokens.put(code, t);
            return ok(t);
        });
        // endregion 用户

        // region 圈子与合伙人
        ROUTES.put("/api/circle/circleList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.circles.values()) {
                int hot = 0;
                for (JsonObject p : store.posts) {
                    if (str(p, "circleId").equals(str(c, "circleId"))) {
                        JsonObject out = postOut(p, req);
                        hot += 1 + out.get("replyQty").getAsInt() + out.get("upvoteQty").getAsInt();
                    }
                }
                JsonObject o = c.deepCopy();
                o.addProperty("hotQty", hot);
                list.add(o);
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/circle/postList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.posts.size() - 1; i >= 0; i--) {
                if (str(store.posts.get(i), "circleId").equals(req.p("circleId"))) {
                    list.add(store.posts.get(i));
                }
            }
            return ok(page(postsOut(list, req), req));
        });
        ROUTES.put("/api/circle/postDetail", req -> {
            JsonObject p = post(req.p("postId"));
            if (p == null) {
                return fail(44000, "帖子不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.comments.size() - 1; i >= 0; i--) {
                if (str(store.comments.get(i), "postId").equals(req.p("postId"))) {
                    list.add(commentOut(store.comments.get(i), req));
                }
            }
            return ok(postOut(p, req), obj("commentList", page(list, req)));
        });
        ROUTES.put("/api/circle/postAdd", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            if (!store.circles.containsKey(req.p("circleId"))) {
                return fail(44000, "圈子不存在");
            }
            JsonObject p = obj("postId", store.newId(), "circleId", req.p("circleId"), "userId", userId, "postTitle", req.p("postTitle"),
                    "postContent", parseArray(req.p("postContent")), "bizData", parseArray(req.p("bizData")),
                    "type", req.p("type"), "action", req.p("action"), "args", req.p("args"), "upvoteQty", 0, "at", System.currentTimeMillis());
            store.posts.add(p);
            return ok("发布成功", postOut(p, req), null);
        });
        ROUTES.put("/api/circle/postUpvote", req -> upvote(req, "post:" + req.p("postId"), post(req.p("postId")) != null));
        ROUTES.put("/api/circle/commentUpvote", req -> upvote(req, "comment:" + req.p("commentId"), comment(req.p("commentId")) != null));
        ROUTES.put("/api/circle/postReport", req -> report(post(req.p("postId"))));
        ROUTES.put("/api/circle/commentReport", req -> report(comment(req.p("commentId"))));
        ROUTES.put("/api/circle/commentAdd", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            if (post(req.p("postId")) == null) {
                return fail(44000, "帖子不存在");
            }
            JsonObject m = obj("commentId", store.newId(), "postId", req.p("postId"), "userId", userId,
                    "commentContent", parseArray(req.p("commentContent")), "at", System.currentTimeMillis());
            store.comments.add(m);
            return ok("评论成功", commentOut(m, req), null);
        });
        ROUTES.put("/api/circle/userPostList", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.posts.size() - 1; i >= 0; i--) {
                if (str(store.posts.get(i), "userId").equals(userId)) {
                    list.add(store.posts.get(i));
                }
            }
            return ok(page(postsOut(list, req), req));
        });
        ROUTES.put("/api/circle/userCommentList", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.comments.size() - 1; i >= 0; i--) {
                if (str(store.comments.get(i), "userId").equals(userId)) {
                    list.add(commentOut(store.comments.get(i), req));
                }
            }
            return ok(page(list, req));
        });
        ROUTES.put("/api/daogouPartner/partnerInfo", req -> {
            String userId = userId(req);
            if (userId == null) {
                return noLogin();
            }
            JsonObject o = partner(userId).deepCopy();
            o.addProperty("userId", userId);
            o.addProperty("enRate", EasyJinUtils.aesEncrypt("" + num(o, "commissionRate")));
            o.remove("commissionRate");
            return ok(o);
        });
        ROUTES.put("/api/daogouPartner/applyPartnerByCode", req -> {
            String[] state = req.p("state").split("_", 3);
            String userId = state.length == 3 ? store.sessions.get(state[1]) : null;
            if (userId == null || !userId.equals(state[0])) {
                return fail(11002, "登录已过期，请重新登录");
            }
            if (req.p("code").isEmpty()) {
                return fail(41000, "授权码不能为空");
            }
            partner(userId).addProperty("relation_id", "" + (200000000L + Math.abs((long) req.p("code").hashCode()) % 100000000L));
            return ok("授权成功", new JsonObject(), null);
        });
        // endregion 圈子与合伙人
    }

    // region 工具

    static JsonObject sortExtra() {
        return obj("sortTabList", store.home.get("sortTabList"), "openClickUrl", store.home.get("openClickUrl"), "rankingNum", store.home.get("rankingNum"));
    }

    static JsonObject partner(String userId) {
        JsonObject partner = store.partners.get(userId);
        if (partner == null) {
            partner = obj("todayPreCommission", 0, "curMonthPreCommission", 0, "lastMonthPreCommission", 0, "lastMonthPreSettlement", 0,
                    "fansQty", 0, "pid", "", "relation_id", "", "relation_pid", "", "special_id", "", "commissionRate", 0, "qqGrooupNumber", "");
            store.partners.put(userId, partner);
        }
        return partner;
    }

    static JsonObject special(JsonObject s) {
        return obj("specialId", str(s, "specialId"), "specialName", str(s, "specialName"), "subtitle", str(s, "subtitle"),
                "banner", str(s, "banner"), "description", str(s, "description"), "img", s.get("img"),
                "type", "class", "action", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "args", "specialId=" + str(s, "specialId"));
    }

    static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 好单库样式的商品条目 */
    static JsonObject hdk(JsonObject o) {
        String start = str(o, "couponStartTime");
        String end = str(o, "couponEndTime");
        double couponed = num(o, "salePrice") - num(o, "couponValue");
        JsonObject item = obj("itempic", o.get("img"), "itemid", str(o, "itemId"), "shopid", str(o, "shopId"), "shopname", str(o, "shopName"),
                "shoptype", "天猫".equals(str(o, "itemMarketType")) ? "B" : "C", "itemtitle", str(o, "goodsName"),
                "itemprice", num(o, "salePrice"), "itemsale", (int) num(o, "saleQty"), "couponmoney", num(o, "couponValue"),
                "couponexplain", num(o, "couponValue") > 0 ? String.format(Locale.ROOT, "满%s元减%s元", trim(num(o, "couponCondition")), trim(num(o, "couponValue"))) : "",
                "couponurl", str(o, "couponUrl"), "tkrates", num(o, "fanLiPercent"), "share_times", "" + (int) num(o, "saleQty") / 10,
                "copy_content", escape(str(o, "goodsName") + "<br>券后价 ￥" + trim(couponed > 0 ? couponed : num(o, "salePrice")) + "<br>" + str(o, "description")),
                "dy_video_url", str(o, "videoUrl"), "add_time", epochSeconds(str(o, "createAt")));
        if (!start.isEmpty()) {
            item.addProperty("couponstarttime", epochSeconds(start));
            item.addProperty("couponendtime", epochSeconds(end));
        }
        return item;
    }

    static String trim(double value) {
        return value == Math.floor(value) ? "" + (long) value : String.format(Locale.ROOT, "%.2f", value).replaceAll("0$", "");
    }

    static long epochSeconds(String time) {
        return LocalDateTime.parse(time, BackendStore.TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** 最后阅读时间: 毫秒或秒数, 或 yyyy-MM-dd HH:mm:ss, 空为从未阅读 */
    static long readTime(String value) {
        if (value.trim().isEmpty()) {
            return 0;
        }
        if (value.trim().matches("\\d+")) {
            long t = Long.parseLong(value.trim());
            return t < 100000000000L ? t * 1000 : t;
        }
        try {
            return epochSeconds(value.trim()) * 1000;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String taoToken(String url) {
        String token = store.taoTokens.get(url);
        if (token == null) {
            token = "￥" + Long.toString(Math.abs((long) url.hashCode()) + 60466176L * (store.taoTokens.size() + 1), 36) + "￥";
            store.taoTokens.put(url, token);
        }
        return token;
    }

    static void setAddress(JsonObject a, Req req) {
        for (String key : new String[]{"title", "name", "phone", "province", "city", "district", "address"}) {
            if (req.params.containsKey(key)) {
                a.addProperty(key, req.p(key));
            }
        }
    }

    static JsonArray areaChildren(JsonArray areas, int id) {
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsInt() == id) {
                return a.has("children") ? a.getAsJsonArray("children") : new JsonArray();
            }
            if (a.has("children")) {
                JsonArray found = areaChildren(a.getAsJsonArray("children"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JsonObject feedbackOut(JsonObject f, Req req) {
        return obj("id", str(f, "id"), "tag", str(f, "tag"), "content", str(f, "content"), "images", f.get("images"),
                "contactInfo", str(f, "contactInfo"), "createAt", BackendStore.time(f.get("at").getAsLong(), req.zone()));
    }

    static JsonObject notificationOut(JsonObject n, Req req) {
        return obj("id", n.get("id"), "title", str(n, "title"), "content", str(n, "content"),
                "createAt", BackendStore.time(n.get("at").getAsLong(), req.zone()), "type", str(n, "type"), "action", str(n, "action"), "args", str(n, "args"));
    }

    static JsonObject post(String postId) {
        for (JsonObject p : store.posts) {
            if (str(p, "postId").equals(postId)) {
                return p;
            }
        }
        return null;
    }

    static JsonObject comment(String commentId) {
        for (JsonObject m : store.comments) {
            if (str(m, "commentId").equals(commentId)) {
                return m;
            }
        }
        return null;
    }

    static List<JsonObject> postsOut(List<JsonObject> posts, Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts) {
            list.add(postOut(p, req));
        }
        return list;
    }

    static JsonObject postOut(JsonObject p, Req req) {
        JsonObject user = store.users.get(str(p, "userId"));
        int replies = 0;
        for (JsonObject m : store.comments) {
            if (str(m, "postId").equals(str(p, "postId"))) {
                replies++;
            }
        }
        Set<String> voters = store.upvotes.get("post:" + str(p, "postId"));
        List<JsonObject> biz = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("bizData")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            JsonObject g = store.goodsOut.get(str(b, "bizId"));
            if ("goods".equals(str(b, "bizType")) && g != null) {
                b.addProperty("bizTitle", str(g, "goodsName"));
                b.addProperty("bizDesc", str(g, "shopName"));
                b.addProperty("bizImg", g.getAsJsonArray("img").get(0).getAsString());
                b.add("bizExtra", obj("salePrice", num(g, "salePrice"), "couponValue", num(g, "couponValue")));
                b.addProperty("title", str(g, "goodsName"));
                b.addProperty("type", "class");
                b.addProperty("action", DETAIL_ACTIVITY);
                b.addProperty("args", "itemId=" + str(g, "itemId"));
            }
            biz.add(b);
        }
        return obj("postId", str(p, "postId"), "circleId", str(p, "circleId"), "postTitle", str(p, "postTitle"), "postContent", p.get("postContent"),
                "bizInfo", array(biz), "createUserAvatar", user == null ? "" : str(user, "avatar"), "createUserName", user == null ? "" : str(user, "nickName"),
                "createAt", BackendStore.time(p.get("at").getAsLong(), req.zone()), "replyQty", replies,
                "upvoteQty", p.get("upvoteQty").getAsInt() + (voters == null ? 0 : voters.size()),
                "title", str(p, "postTitle"), "type", str(p, "type"), "action", str(p, "action"), "args", str(p, "args"));
    }

    static JsonObject commentOut(JsonObject m, Req req) {
        JsonObject user = store.users.get(str(m, "userId"));
        JsonObject p = post(str(m, "postId"));
        Set<String> voters = store.upvotes.get("comment:" + str(m, "commentId"));
        return obj("commentId", str(m, "commentId"), "postId", str(m, "postId"), "postTitle", p == null ? "" : str(p, "postTitle"),
                "commentContent", m.get("commentContent"), "createUserAvatar", user == null ? "" : str(user, "avatar"),
                "createUserName", user == null ? "" : str(user, "nickName"), "createAt", BackendStore.time(m.get("at").getAsLong(), req.zone()),
                "upvoteQty", voters == null ? 0 : voters.size());
    }

    static JsonObject upvote(Req req, String key, boolean exists) {
        String userId = userId(req);
        if (userId == null) {
            return noLogin();
        }
        if (!exists) {
            return fail(44000, "内容不存在");
        }
        Set<String> voters = store.upvotes.computeIfAbsent(key, k -> new HashSet<>());
        return voters.add(userId) ? ok("点赞成功", new JsonObject(), null) : fail(43000, "已经赞过了");
    }

    static JsonObject report(JsonObject target) {
        if (target == null) {
            return fail(44000, "内容不存在");
        }
        target.addProperty("reportQty", (target.has("reportQty") ? target.get("reportQty").getAsInt() : 0) + 1);
        return ok("举报成功，我们会尽快处理", new JsonObject(), null);
    }

    /** 比价服务: 由商品的调价记录算出逐日价格走势 */
    static JsonObject priceTrend(Req req) {
        JsonArray stores = new JsonArray();
        JsonObject g = store.goods.get(req.p("dp_id"));
        List<Float> line = g == null ? new ArrayList<>() : store.priceLine(g);
        if (!line.isEmpty()) {
            float lowest = Float.MAX_VALUE;
            float highest = 0;
            JsonArray all = new JsonArray();
            for (Float price : line) {
                lowest = Math.min(lowest, price);
                highest = Math.max(highest, price);
                all.add(price);
            }
            long begin = LocalDate.now().minusDays(line.size() - 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            stores.add(obj("dp_id", str(g, "itemId"), "lowest", lowest, "highest", highest, "current_price", line.get(line.size() - 1),
                    "all_equal_short", false, "all_line_begin_time", begin, "all_line", all));
        }
        return obj("store", stores);
    }

    static Raw ossFile(Req req) {
        if ("PUT".equals(req.method)) {
            store.files.put(req.path, req.body);
            return new Raw(200, "text/plain", new byte[0]);
        }
        byte[] file = store.files.get(req.path);
        if (file == null) {
            return new Raw(404, "text/plain", "<Error>NoSuchKey</Error>".getBytes(StandardCharsets.UTF_8));
        }
        String name = req.path.toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif" : name.endsWith(".webp") ? "image/webp" : "application/octet-stream";
        return new Raw(200, type, file);
    }

    /** 网页地址的占位页; 淘宝授权页带一个回到授权接口的链接 */
    static Raw page(Req req) {
        String title = req.path.length() > 1 ? req.path.substring(req.path.lastIndexOf('/') + 1) : req.host;
        String body = "<h3>" + escape(title) + "</h3><p>" + escape(req.host + req.path) + "</p>";
        if (req.path.endsWith("/daogou/partnerTaobaoAuth")) {
            body += "<a id=\"auth\" href=\"" + SERVER + "/api/daogouPartner/applyPartnerByCode?code=" + UUID.randomUUID().toString().substring(0, 12) + "\">授权</a>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 纯色占位图: 名称决定颜色, 名称末尾的 _宽x高 决定尺寸 (缺省 200x200) */
    static synchronized byte[] image(String name) throws IOException {
        byte[] png = IMAGES.get(name);
        if (png != null) {
            return png;
        }
        String base = name.replaceAll("\\.[A-Za-z]+$", "");
        int width = 200;
        int height = 200;
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(base);
        if (size.find()) {
            width = Integer.parseInt(size.group(1));
            height = Integer.parseInt(size.group(2));
        }
        int[] palette = {0xF8BBD0, 0xFFCCBC, 0xFFE0B2, 0xFFF9C4, 0xDCEDC8, 0xB2DFDB, 0xB3E5FC, 0xD1C4E9};
        int rgb = palette[(base.hashCode() & 0x7fffffff) % palette.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                pixels.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        png = out.toByteArray();
        IMAGES.put(name, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // endregion 工具
}
