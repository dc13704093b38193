/*
 * Keeps the browsing history as files in the cache data directory: one index file of item IDs,
 * most recent first, each followed by ";", plus one JSON file per item ID. Every file name comes
 * from CacheUtils.getCacheEnCodeString applied to BROWSING_HISTORY or to the ID. historyAdd moves
 * an ID to the front and caps the index. The historyClear overloads remove one ID or empty the
 * index, and historyList rebuilds Goods objects in index order.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.file.FileUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsBrowsingHistoryUtils {

    /**
     * Key whose encoded form names the index file.
     */
    public static final String BROWSING_HISTORY = "BROWSING_HISTORY";

    /**
     * Prefixing ";" makes each match exact, even for the first ID, and never a substring such as
     * "A" inside "AB". For example, with the index "B;A;" and A added again, ";B;A;" becomes
     * ";B;", substring(1) leaves "B;", and the file is rewritten as "A;B;".
     */
    public static void historyAdd(Context context, Goods goods) {
        String historyBrowsing = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        if (TextUtils.isEmpty(historyBrowsing)) {
            historyBrowsing = "";
        }
        if ((";" + historyBrowsing).contains(";" + goods.getItemId() + ";")) {
            historyBrowsing = (";" + historyBrowsing).replace(";" + goods.getItemId() + ";", ";").substring(1);
        }
        String[] historyBrowsingList = historyBrowsing.split(";");
        // split drops the trailing empty entry; keeping at most 99 older IDs plus the new one caps
        // the index at 100.
        if (historyBrowsingList != null && historyBrowsingList.length > 99) {
            historyBrowsingList = Arrays.copyOfRange(historyBrowsingList, 0, 99);
        }

        StringBuilder historyNewList = new StringBuilder();
        historyNewList.append(goods.getItemId());
        historyNewList.append(";");
        for (String item : historyBrowsingList) {
            historyNewList.append(item);
            historyNewList.append(";");
        }
        FileUtils.writeTextFile(context, historyNewList.toString(), new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        // The item's JSON overwrites any earlier copy stored under the same ID.
        FileUtils.writeTextFile(context, GsonUtils.toJson(goods), new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(goods.getItemId())));
    }

    /**
     * Removes one ID with the same ";"-prefix match as historyAdd and rewrites the index even when
     * the ID was absent; the item's JSON file is left in place.
     */
    public static void historyClear(Context context, Goods goods) {
        String historyBrowsing = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        if (TextUtils.isEmpty(historyBrowsing)) {
            historyBrowsing = "";
        }
        if (!TextUtils.isEmpty(historyBrowsing) && (";" + historyBrowsing).contains(";" + goods.getItemId() + ";")) {
            historyBrowsing = (";" + historyBrowsing).replace(";" + goods.getItemId() + ";", ";").substring(1);
        }
        FileUtils.writeTextFile(context, historyBrowsing, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));

    }

    /**
     * Empties only the index; historyList then finds no IDs and returns an empty list.
     */
    public static void historyClear(Context context) {
        FileUtils.writeTextFile(context, "", new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
    }

    /**
     * Reads IDs in stored order. It skips any ID whose file is missing or empty, whose JSON parses
     * to null, or whose Goods has an empty itemId. The result is never null.
     */
    public static List<Goods> historyList(Context context) {
        List<Goods> goodsList = new ArrayList<>();
        String historyBrowsing = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        if (TextUtils.isEmpty(historyBrowsing)) {
            historyBrowsing = "";
        }
        String[] historyBrowsingList = historyBrowsing.split(";");
        for (String item : historyBrowsingList) {
            String jsonStr = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(item)));
            if (!TextUtils.isEmpty(jsonStr)) {
                Goods goods = GsonUtils.fromJson(jsonStr, Goods.class);
                if (goods == null || TextUtils.isEmpty(goods.getItemId())) {
                    continue;
                }
                goodsList.add(goods);
            }
        }
        return goodsList;
    }
}
