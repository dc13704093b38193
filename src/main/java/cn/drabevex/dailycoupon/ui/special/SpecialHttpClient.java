/*
 * Builds POST requests for the special list and special goods endpoints. Each request starts from
 * the args parsed from the activity, adds paging and filter fields, and returns the EasyHttpPost
 * for the caller to observe and subscribe to.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class SpecialHttpClient {

    public static EasyHttpPost specialList(EasyActivity activity, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("count", count + "");
        // Pages below 1 are sent as 1; for example, page 0 or -3 becomes "1".
        args.put("page", page < 1 ? "1" : page + "");

        return EasyHttp.post(activity)
                .url("/api/daogouGoods/specialList")
                .params(args);
    }

    public static EasyHttpPost specialGoodsList(EasyActivity activity, String goodsType, String sortType, String specialId, String specialTab, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // hasCoupon is "1" only when goodsType is exactly "coupon", and "0" for anything else,
        // including null.
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        args.put("goodsType", goodsType + "");
        args.put("sortType", sortType + "");
        // + "" makes a null id, tab or sort type go out as the string "null" rather than dropping
        // the field.
        args.put("specialId", specialId + "");
        args.put("specialTab", specialTab + "");

        args.put("count", count + "");
        args.put("page", page < 1 ? "1" : page + "");

        return EasyHttp.post(activity)
                .url("/api/daogouGoods/specialGoodsList")
                .params(args);
    }

}
