/*
 * Builds, without sending, POST requests to the share token endpoints. One registers a new share
 * target and the other resolves a code, as ShareTokenHelper uses it. Both start from the base
 * arguments of ArgsParseUtils.
 */
package cn.drabevex.android.sharetoken;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareTokenHttpClient {

    public static EasyHttpPost addShareToken(EasyActivity activity, String title, String img, String type, String action, String args) {
        ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(activity);
        // The image is sent as a JSON list with at most one entry; an empty or null img gives an
        // empty list.
        List<String> imgs = new ArrayList<>();
        if (!TextUtils.isEmpty(img)) {
            imgs.add(img);
        }
        // Appending "" turns a null title into the text "null" rather than a null value.
        arrayMap.put("title", title + "");
        arrayMap.put("img", GsonUtils.toJson(imgs));
        arrayMap.put("type", type);
        arrayMap.put("action", action);
        arrayMap.put("args", args);

        return EasyHttp.post(activity)
                .url("/api/sharetoken/add")
                .params(arrayMap);
    }

    public static EasyHttpPost parseShareToken(EasyActivity activity, String shareCode) {
        ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(activity);
        arrayMap.put("code", shareCode + "");
        return EasyHttp.post(activity).url("/api/sharetoken/get").params(arrayMap);
    }

}
