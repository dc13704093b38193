/*
 * Feeds BiJiaHttpClient.parseGwdangPriceTrend a hand-built reply holding one store, then checks
 * how the price line is cut and how the goods' sale price changes the bounds. reply builds the
 * JSON, and each test reads back the trend's points, begin time, lowest and highest.
 */
package cn.drabevex.bijia.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import cn.drabevex.bijia.entity.GwdangPriceTrend;
import cn.drabevex.dailycoupon.ui.goods.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Price-trend parsing: the last point is today's price, long histories keep 180 days, short ones one point a day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BiJiaHttpClientTest {

    /**
     * The first ten points are 10, and later ones cycle through 50, 51 and 52 by i % 3. The served
     * lowest (10), highest (52) and begin time (1000 ms) are fixed.
     */
    static JsonObject reply(int points, boolean equalShort) {
        JsonArray line = new JsonArray();
        for (int i = 0; i < points; i++) {
            line.add(i < 10 ? 10f : 50f + i % 3);
        }
        JsonObject store = new JsonObject();
        store.addProperty("lowest", 10);
        store.addProperty("highest", 52);
        store.addProperty("all_equal_short", equalShort);
        store.addProperty("all_line_begin_time", 1000L);
        store.add("all_line", line);
        JsonArray stores = new JsonArray();
        stores.add(store);
        JsonObject reply = new JsonObject();
        reply.add("store", stores);
        return reply;
    }

    @Test
    public void longHistoryKeepsLast180DaysEndingAtSalePrice() {
        Goods goods = new Goods();
        goods.setSalePrice(60.5);
        GwdangPriceTrend trend = BiJiaHttpClient.parseGwdangPriceTrend(goods, reply(200, false));
        assertEquals(180, trend.getAll_line().size());
        // Cutting 200 points to 180 drops the first 20, so the begin time moves 20 days past 1000.
        // All ten 10s are dropped with them, so the lowest becomes 50, and the sale price 60.5
        // ending the line is the new highest.
        assertEquals(1000L + 20 * TimeUnit.DAYS.toMillis(1), trend.getAll_line_begin_time());
        assertEquals(60.5f, trend.getAll_line().get(179), 0);
        assertEquals(50, trend.getLowest(), 0);
        assertEquals(60.5, trend.getHighest(), 0);
    }

    @Test
    public void shortHistoryKeepsOnePointADay() {
        Goods goods = new Goods();
        goods.setSalePrice(5);
        GwdangPriceTrend trend = BiJiaHttpClient.parseGwdangPriceTrend(goods, reply(72, true));
        assertEquals(3, trend.getAll_line().size());
        // The sale price 5 is below every served price, so it becomes the lowest.
        assertEquals(5, trend.getLowest(), 0);
        assertEquals(50, trend.getHighest(), 0);
        // A reply with no store yields null rather than an empty trend.
        assertNull(BiJiaHttpClient.parseGwdangPriceTrend(goods, new JsonObject()));
    }
}
