/*
 * Persists a selected flag for each post and each comment in preferences, keyed by a prefix plus
 * the post or comment id and stored as "1" or "0".
 */
package cn.drabevex.android.circle;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;

public class CircleUtils {

    public static boolean isCirclePostSelected(Context context, CirclePost post) {
        if (post != null) {
            // A missing key yields the empty default and a null post yields false, so only a
            // stored "1" reads as selected.
            return TextUtils.equals(PreferencesUtils.get(context, "circle_post_" + post.getPostId(), ""), "1");
        }
        return false;
    }

    public static void setCirclePostSelected(Context context, CirclePost post, boolean isSelected) {
        PreferencesUtils.set(context, "circle_post_" + post.getPostId(), isSelected ? "1" : "0");
    }

    public static boolean isCirclePostCommentSelected(Context context, CirclePostComment comment) {
        if (comment != null) {
            return TextUtils.equals(PreferencesUtils.get(context, "circle_post_comment_" + comment.getCommentId(), ""), "1");
        }
        return false;
    }

    public static void setCirclePostCommentSelected(Context context, CirclePostComment comment, boolean isSelected) {
        PreferencesUtils.set(context, "circle_post_comment_" + comment.getCommentId(), isSelected ? "1" : "0");
    }
}
