/*
 * Builds POST requests for the /api/daogouTool endpoints. Each method starts from the parameter
 * map that ArgsParseUtils derives from the activity. It adds its own fields, replacing null or
 * empty values with "", and returns the configured EasyHttpPost for the caller to observe. Because
 * put replaces existing keys, a field added here overrides any entry of the same name taken from
 * the activity's arguments.
 */
package cn.drabevex.android.alimama;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;

/**
 * Holds only static factory methods; no state is kept between calls.
 */
public class AliMamaToolHttpClient {

    public static EasyHttpPost privilegeGet(EasyActivity activity, String relationId, String itemId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        // TextUtils.isEmpty treats null and "" alike, so a null itemId is sent as an empty value
        // rather than left out of the map.
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        // The same relationId is sent under two keys, "relationId" and "relation_id".
        params.put("relationId", TextUtils.isEmpty(relationId) ? "" : relationId);
        params.put("relation_id", TextUtils.isEmpty(relationId) ? "" : relationId);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/privilegeGet")
                .params(params);
    }


    /**
     * Only the keyword field is added to the activity's base parameters; an empty keyword is still
     * posted.
     */
    public static EasyHttpPost scMaterialOptional(EasyActivity activity, String keyword) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/scMaterialOptional")
                .params(params);
    }


    public static EasyHttpPost scOptimusMaterial(EasyActivity activity, String materialId, String itemId, String pageNo, String pageSize) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("material_id", TextUtils.isEmpty(materialId) ? "" : materialId);
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        // Paging values pass through as the caller's text; no default is applied here, so a
        // missing page number is sent as "".
        params.put("page_no", TextUtils.isEmpty(pageNo) ? "" : pageNo);
        params.put("page_size", TextUtils.isEmpty(pageSize) ? "" : pageSize);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/scOptimusMaterial")
                .params(params);
    }


    /**
     * password_content and dx are forwarded unchanged, apart from turning null or empty into "".
     */
    public static EasyHttpPost scTpwdConvert(EasyActivity activity, String passwordContent, String dx) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("password_content", TextUtils.isEmpty(passwordContent) ? "" : passwordContent);
        params.put("dx", TextUtils.isEmpty(dx) ? "" : dx);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/scTpwdConvert")
                .params(params);
    }


    /**
     * None of url, text or logo is required here; whichever is null or empty is posted as "".
     */
    public static EasyHttpPost tpwdCreate(EasyActivity activity, String url, String text, String logo) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("url", TextUtils.isEmpty(url) ? "" : url);
        params.put("text", TextUtils.isEmpty(text) ? "" : text);
        params.put("logo", TextUtils.isEmpty(logo) ? "" : logo);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/tpwdCreate")
                .params(params);
    }


    /**
     * user_ids is sent as one string; any list inside it is neither split nor checked here.
     */
    public static EasyHttpPost scShopConvert(EasyActivity activity, String userIds) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("user_ids", TextUtils.isEmpty(userIds) ? "" : userIds);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/scShopConvert")
                .params(params);
    }


    /**
     * me, item_id and activity_id are normalized on their own; nothing here requires them to be
     * set together.
     */
    public static EasyHttpPost couponGet(EasyActivity activity, String me, String itemId, String activityId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("me", TextUtils.isEmpty(me) ? "" : me);
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        params.put("activity_id", TextUtils.isEmpty(activityId) ? "" : activityId);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/couponGet")
                .params(params);
    }


    /**
     * q and page are both sent as text; page is not parsed or range-checked before the request is
     * built.
     */
    public static EasyHttpPost shopGet(EasyActivity activity, String q, String page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("q", TextUtils.isEmpty(q) ? "" : q);
        params.put("page", TextUtils.isEmpty(page) ? "" : page);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/shopGet")
                .params(params);
    }


    /**
     * Only promotion_scene_id is added to the activity's base parameters.
     */
    public static EasyHttpPost toolActivityLink(EasyActivity activity, String promotionSceneId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("promotion_scene_id", TextUtils.isEmpty(promotionSceneId) ? "" : promotionSceneId);
        return EasyHttp.post(activity)
                .url("/api/daogouTool/toolActivityLink")
                .params(params);
    }
}
