/*
 * Builds the POST request that lists the child areas of one parent area, starting from the
 * activity's parsed arguments and asking for a cache time of 86400.
 */
package cn.drabevex.android.choosearea;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class AreaHttpClient {

    public static EasyHttpPost areaList(EasyActivity activity, int parentId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // Any parentId of zero or below, including negatives, is sent as "0", which asks for the
        // top level.
        params.put("parentId", parentId > 0 ? (parentId + "") : "0");
        return (EasyHttpPost) EasyHttp.post(activity).url("/api/common/arealist").params(params).cacheTime(86400);
    }
}
