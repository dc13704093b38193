/*
 * Builds the POST for one page of a shop's goods, starting from the parameters parsed for the
 * given activity and adding the filter, sort, shop and paging fields.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class ShopHttpClient {
    public static EasyHttpPost shopGoodsList(EasyActivity easyActivity, String type, String sort, String shopId, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(easyActivity);
        // Only the exact type coupon sets hasCoupon to 1; any other type, including null, sends 0.
        params.put("hasCoupon", TextUtils.equals(type, "coupon") ? "1" : "0");
        params.put("goodsType", "" + type);
        params.put("sortType", "" + sort);
        params.put("shopId", "" + shopId);
        params.put("count", "" + count);
        // Pages below 1 are sent as 1, so page 0 or -2 both request the first page.
        params.put("page", page>=1?(""+page):"1");
        return EasyHttp.post(easyActivity).url("/api/daogouGoods/shopGoodsList")
                .params(params);
    }
}
