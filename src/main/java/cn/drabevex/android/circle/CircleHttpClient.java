/*
 * Builds POST requests for the circle API: each static method starts from the argument map
 * ArgsParseUtils.parseArgs gives for the activity, adds its own fields as strings, sets the
 * endpoint path and returns the EasyHttpPost unsent, so the caller decides how to run and observe
 * it. The list and detail requests also send the UTC offset from DateTimeZoneUtils. Values are
 * joined as "" + x, so a null id or text is sent as the string "null".
 */
package cn.drabevex.android.circle;

import androidx.collection.ArrayMap;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.time.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleHttpClient {

    public static EasyHttpPost circleList(EasyActivity activity, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("utc", "" + DateTimeZoneUtils.getDateTimeZoneUTC());
        params.put("count", "" + count);
        // Page numbers below 1, such as 0 or -3, are sent as "1"; count is passed through
        // unchanged.
        params.put("page", page < 1 ? "1" : ("" + page));
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/circleList");
        return post.params(params);
    }

    public static EasyHttpPost postList(EasyActivity activity, String circleId, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("utc", "" + DateTimeZoneUtils.getDateTimeZoneUTC());
        params.put("circleId", "" + circleId);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/postList");
        return post.params(params);
    }

    /**
     * Unlike the list calls, the page is sent as given with no lower bound, and no count is sent.
     */
    public static EasyHttpPost postDetail(EasyActivity activity, String postId, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("utc", "" + DateTimeZoneUtils.getDateTimeZoneUTC());
        params.put("postId", "" + postId);
        params.put("page", "" + page);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/postDetail");
        return post.params(params);
    }

    /**
     * Creates a post. The content and business lists are sent as JSON, and a null list becomes an
     * empty list first, so both fields are always present. This call sends no utc field.
     */
    public static EasyHttpPost postAdd(EasyActivity activity, String circleId, String postTitle, List<ContentInfo> postContent, List<BizInfo> bizData, String type, String action, String args) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("circleId", "" + circleId);
        params.put("postTitle", "" + postTitle);
        params.put("postContent", GsonUtils.toJson(postContent == null ? new ArrayList<ContentInfo>() : postContent));
        params.put("bizData", GsonUtils.toJson(bizData == null ? new ArrayList<BizInfo>() : bizData));
        params.put("type", "" + type);
        params.put("action", "" + action);
        params.put("args", "" + args);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/postAdd");
        return post.params(params);
    }

    /**
     * Reporting and upvoting a post send only postId beside the base arguments.
     */
    public static EasyHttpPost postReport(EasyActivity activity, String postId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("postId", "" + postId);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/postReport");
        return post.params(params);
    }

    public static EasyHttpPost postUpvote(EasyActivity activity, String postId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("postId", "" + postId);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/postUpvote");
        return post.params(params);
    }

    /**
     * Adds a comment to a post; a null content list is sent as an empty JSON list.
     */
    public static EasyHttpPost postCommentAdd(EasyActivity activity, String postId, List<ContentInfo> commentContent) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("postId", "" + postId);
        params.put("commentContent", GsonUtils.toJson(commentContent == null ? new ArrayList<ContentInfo>() : commentContent));
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/commentAdd");
        return post.params(params);
    }

    /**
     * Report and upvote for a comment mirror the post versions, keyed by commentId instead of
     * postId.
     */
    public static EasyHttpPost postCommentReport(EasyActivity activity, String commentId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("commentId", "" + commentId);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/commentReport");
        return post.params(params);
    }

    public static EasyHttpPost postCommentUpvote(EasyActivity activity, String commentId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("commentId", "" + commentId);
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/commentUpvote");
        return post.params(params);
    }

    /**
     * Lists posts by count and page with the same page floor as circleList; no circle id is sent.
     */
    public static EasyHttpPost userPostList(EasyActivity activity, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("utc", "" + DateTimeZoneUtils.getDateTimeZoneUTC());
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/userPostList");
        return post.params(params);
    }

    /**
     * Same parameters as userPostList, sent to the userCommentList endpoint.
     */
    public static EasyHttpPost userPostCommentList(EasyActivity activity, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        params.put("utc", "" + DateTimeZoneUtils.getDateTimeZoneUTC());
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        EasyHttpPost post = (EasyHttpPost) EasyHttp.post(activity).url("/api/circle/userCommentList");
        return post.params(params);
    }

}
