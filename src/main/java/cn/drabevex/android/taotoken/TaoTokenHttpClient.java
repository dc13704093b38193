/*
 * Builds, without sending, a POST request that asks the server to create a token for a goods item,
 * starting from the base arguments of ArgsParseUtils.
 */
package cn.drabevex.android.taotoken;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class TaoTokenHttpClient {

    public static EasyHttpPost createTaoToken(EasyActivity activity, String itemId, String originalUrl) {
        ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(activity);
        // A null or empty itemId is sent as an empty string, while a null originalUrl becomes the
        // text "null".
        arrayMap.put("itemId", TextUtils.isEmpty(itemId) ? "" : itemId);
        arrayMap.put("originalUrl", originalUrl + "");

        return EasyHttp.post(activity)
                .url("/api/daogouCommon/createTaoToken")
                .params(arrayMap);
    }
}
