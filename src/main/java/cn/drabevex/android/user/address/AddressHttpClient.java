/*
 * Builds the POST requests for adding, updating, deleting and listing addresses. Each method
 * starts from the parameter map returned by ArgsParseUtils.parseArgs for the activity, adds its
 * own fields, and points the request at a URL from a string resource. The request is returned
 * unsent, and the caller subscribes to run it. Appending "" to each value turns a null argument
 * into the text "null".
 */
package cn.drabevex.android.user.address;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

public class AddressHttpClient {
    /**
     * Takes addressType to classify the new record; addressUpdate takes addressId in its place but
     * otherwise sends the same seven fields.
     */
    public static EasyHttpPost addressAdd(EasyActivity activity, int addressType, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("addressType", addressType + "");
        params.put("title", title + "");
        params.put("name", name + "");
        params.put("phone", phone + "");
        params.put("province", province+"");
        params.put("city", city + "");
        params.put("district", district + "");
        params.put("address", address + "");
        // The result is cast to EasyHttpPost so callers get that type from every builder here.
        return ((EasyHttpPost)EasyHttp.post(activity).url(activity.getString(R.string.api_address_add))).params(params);
    }

    public static EasyHttpPost addressUpdate(EasyActivity activity, String addressId, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("addressId", addressId + "");
        params.put("title", title + "");
        params.put("name", name + "");
        params.put("phone", phone + "");
        params.put("province", province+"");
        params.put("city", city + "");
        params.put("district", district + "");
        params.put("address", address + "");
        return ((EasyHttpPost)EasyHttp.post(activity).url(activity.getString(R.string.api_address_update))).params(params);
    }

    /**
     * Sends only the id on top of the base parameters.
     */
    public static EasyHttpPost addressDelete(EasyActivity activity, String addressId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("addressId", addressId + "");
        return ((EasyHttpPost)EasyHttp.post(activity).url(activity.getString(R.string.api_address_delete))).params(params);
    }

    /**
     * Sends only the type, so the server can return the addresses of that type.
     */
    public static EasyHttpPost addressList(EasyActivity activity, int addressType) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("addressType", addressType + "");
        return ((EasyHttpPost)EasyHttp.post(activity).url(activity.getString(R.string.api_address_list))).params(params);
    }
}
