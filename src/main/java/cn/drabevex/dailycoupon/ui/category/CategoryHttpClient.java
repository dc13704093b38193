/*
 * Builds the two POST requests of this package, each starting from the parameters ArgsParseUtils
 * extracts from the activity. The category list request carries a cache time of 24 * 60 * 60; the
 * goods list request adds filter and paging parameters and sets no cache time.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class CategoryHttpClient {
    public static EasyHttpPost categoryList(EasyActivity activity) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // 24 * 60 * 60 = 86400, passed as the cache time.
        return (EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity).url("/api/daogouGoods/virtualCategoryList")).params(params).cacheTime(24 * 60 * 60);
    }

    public static EasyHttpPost categoryGoodsList(EasyActivity activity, String goodsType, String sortType, String categoryId, int pageSize, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // Only goodsType "coupon" gives hasCoupon "1"; any other value, null included, gives "0".
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        // "" + value turns a null argument into the text "null" rather than leaving the parameter
        // out.
        params.put("goodsType", "" + goodsType);
        params.put("sortType", "" + sortType);
        params.put("categoryId", "" + categoryId);
        params.put("count", pageSize + "");
        // A page below 1, such as 0 or -1, is sent as "1".
        if (page >= 1) {
            params.put("page", page + "");
        } else {
            params.put("page", "1");
        }
        return ((EasyHttpPost) EasyHttp.post(activity).url("/api/daogouGoods/virtualCategoryGoodsList")).params(params);
    }
}
