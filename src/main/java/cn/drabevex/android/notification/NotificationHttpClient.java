/*
 * Builds the app's notification API requests on the shared EasyHttp client, starting each
 * parameter map from ArgsParseUtils.parseArgs(activity). notificationUnReadQty sends its request
 * at once and passes the last read time from NotificationUtils. It then stores the returned unread
 * count back through NotificationUtils. detail and list only return unsent EasyHttpPost builders
 * for the caller to run.
 */
package cn.drabevex.android.notification;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class NotificationHttpClient {
    public static void notificationUnReadQty(EasyActivity activity){
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("lastReadTime", NotificationUtils.getLastReadTime(activity));

        EasyHttp
                .post(activity)
                .url("/api/common/notificationUnReadQty")
                .params(args)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        // The count is stored only when code is 0 and data is an object. Any other
                        // reply, or a request error, leaves the stored count as it was.
                        if(GsonUtils.get(jsonObject, "code", -1) == 0
                                && GsonUtils.hasJsonObject(jsonObject, "data")){
                            // unReadQty is read with 0 passed as the fallback value.
                            NotificationUtils.setUnReadQty(activity, GsonUtils.get(jsonObject.get("data").getAsJsonObject(), "unReadQty", 0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // request errors are ignored
                    }
                });
    }

    public static EasyHttpPost detail(EasyActivity activity, int id) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        args.put("id", id + "");

        return EasyHttp
                .post(activity)
                .url("/api/notification/detail")
                .params(args);
    }

    public static EasyHttpPost list(EasyActivity activity, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("count", count + "");
        // A page below 1 is sent as "1", so 0 or -3 both request page 1. count is sent unchanged.
        args.put("page", page < 1 ? "1" : page + "");

        return EasyHttp
                .post(activity)
                .url("/api/notification/list")
                .params(args);
    }
}
