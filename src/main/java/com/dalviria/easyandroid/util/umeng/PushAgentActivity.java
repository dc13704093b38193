/*
 * Handles a tapped push notification by parsing the message JSON from the "body" extra and turning
 * its optional "extra" map into a query-style string. It then dispatches on display_type and
 * after_open to open the app, a named activity, a URL, or custom handling via EasyTypeAction and
 * PushAgentUtils. The activity always finishes afterwards with a fade-out, whether or not anything
 * was dispatched.
 */
package com.dalviria.easyandroid.util.umeng;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengNotifyClickActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.gson.GsonUtils;

public class PushAgentActivity extends UmengNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("body"))) {
            JsonObject json = GsonUtils.fromJson(intent.getStringExtra("body"), JsonObject.class);
            // Nothing is dispatched unless the top-level object has display_type and its "body" is
            // a JSON object. The after_open, activity, url and custom fields are all read from
            // that inner body.
            if (GsonUtils.has(json, "display_type") && GsonUtils.hasJsonObject(json, "body")) {
                JsonObject jsonObject = json.get("body").getAsJsonObject();
                String url = "";
                if (GsonUtils.has(json, "extra")) {
                    ArrayMap<String, String> extras = new GsonBuilder().create().fromJson(GsonUtils.getJsonObject(json, "extra"),
                            TypeToken.getParameterized(ArrayMap.class, String.class, String.class).getType());
                    if (extras != null && extras.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String param : extras.keySet()) {
                            sb.append("&");
                            sb.append(param);
                            sb.append("=");
                            sb.append(extras.get(param));
                        }
                        // Each pair is prefixed with "&" and the first one is cut off; for
                        // example, {"a":"1","b":"2"} gives "a=1&b=2". An absent or empty map
                        // leaves url as "".
                        url = sb.toString().substring(1);
                    }
                }

                if (GsonUtils.get(json, "display_type", "").equals("notification")) {//通知
                    // The after_open checks are separate ifs, but one value can match only one of
                    // them. go_activity and go_url also require their target field to be present.
                    if (GsonUtils.get(jsonObject, "after_open", "").equals("go_app")) {//打开应用
                        EasyTypeAction.startAction(this, "", "app", this.getPackageName());
                    }
                    if (GsonUtils.get(jsonObject, "after_open", "").equals("go_activity")) {//跳转到页面
                        if (GsonUtils.has(jsonObject, "activity")) {
                            EasyTypeAction.startAction(this, "", "class", GsonUtils.get(jsonObject, "activity", ""), url);
                        }
                    }
                    if (GsonUtils.get(jsonObject, "after_open", "").equals("go_url")) {//跳转到URL
                        if (GsonUtils.has(jsonObject, "url")) {
                            EasyTypeAction.startAction(this, "", "url", GsonUtils.get(jsonObject, "url", ""), url);
                        }
                    }
                    if (GsonUtils.get(jsonObject, "after_open", "").equals("go_custom")) {
                        PushAgentUtils.dealWithCustom(this, GsonUtils.get(jsonObject, "custom", ""));
                    }
                }
                if (GsonUtils.get(json, "display_type", "").equals("custom")) {//自定义消息
                    PushAgentUtils.dealWithCustom(this, GsonUtils.get(jsonObject, "custom", ""));
                }
            }
        }

        finish();
        overridePendingTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }

}
