/*
 * Stores search history as one semicolon-joined string under the preference "sp_search_history",
 * newest entry first. historyAdd moves or prepends an entry, historyList splits the string back
 * for display, and the two historyClear overloads drop one entry or everything.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsSearchHistoryUtils {

    public static void historyAdd(Context context, String text) {
        String historyString = PreferencesUtils.get(context, "sp_search_history", "");
        // drop entries equal to the new one so it only appears once, at the front
        List<String> historyItems = new ArrayList<>();
        for (String s : historyString.split(";")) {
            if (!TextUtils.equals(s, text)) {
                historyItems.add(s);
            }
        }

        String[] historyArray = historyItems.toArray(new String[0]);
        // Keeps at most 99 older entries, so with the new one in front the list holds 100; e.g.
        // 120 stored entries become the new text plus the first 99.
        if(historyArray != null && historyArray.length > 99) {
            historyArray = Arrays.copyOfRange(historyArray, 0, 99);
        }

        // Example: stored "a;b;" plus "b" gives "b;a;". An empty store splits to one empty string,
        // producing "b;;", whose trailing empty entry a later split discards.
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        sb.append(";");
        for (String s : historyArray) {
            sb.append(s);
            sb.append(";");
        }
        PreferencesUtils.set(context, "sp_search_history", sb.toString());
    }

    public static void historyClear(Context context, String text) {
        String historyString = PreferencesUtils.get(context, "sp_search_history", "");
        StringBuilder sb = new StringBuilder();
        for (String s : historyString.split(";")) {
            // Also drops empty entries, so the rewritten string has no ";;" gaps.
            if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, text)) {
                sb.append(s);
                sb.append(";");
            }
        }
        PreferencesUtils.set(context, "sp_search_history", sb.toString());
    }

    public static void historyClear(Context context) {
        PreferencesUtils.set(context, "sp_search_history", "");
    }

    public static List<String> historyList(Context context) {
        List<String> historyList = new ArrayList<>();
        String historyString = PreferencesUtils.get(context, "sp_search_history", "");
        if(!TextUtils.isEmpty(historyString)) {
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries; an
            // empty preference gives a new empty ArrayList instead.
            return Arrays.asList(historyString.split(";"));
        }
        return historyList;
    }
}
