/*
 * Builds, without sending, a POST request to the push send endpoint from the base arguments of
 * ArgsParseUtils plus the message fields.
 */
package cn.drabevex.android.push;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class PushHttpClient {

    public static EasyHttpPost pushSend(EasyActivity activity, String title, String content, String alias, String push_alias_type, String after_open, String custom, String start_time) {
        ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(activity);
        arrayMap.put("title", title);
        // Parameter names differ from the method's: content is sent as "text" and alias as "uid".
        arrayMap.put("text", content);
        arrayMap.put("uid", alias);
        arrayMap.put("alias_type", push_alias_type);
        arrayMap.put("after_open", after_open);
        arrayMap.put("custom", custom);
        arrayMap.put("start_time", start_time);
        return EasyHttp.post(activity).url("/api/push/pushSend").params(arrayMap);
    }
}
