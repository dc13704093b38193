/*
 * Read-only record of one circle post: its content and business blocks as lists, author display
 * fields, creation time and reply and upvote counts. It extends EasyTypeAction.TypeActionArgs and
 * is Serializable, so it can go into an Intent or Bundle with its inherited fields. upvoteQty is
 * the only field a caller can change in place.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.EasyTypeAction;

import java.io.Serializable;
import java.util.List;

/**
 * A post of a circle. The inherited type, action and args, when set, decide what a tap opens.
 */
public class CirclePost extends EasyTypeAction.TypeActionArgs implements Serializable {
    /**
     * Fixed at 1 so that serialized copies stay readable while the fields remain compatible;
     * changing it makes earlier serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String postId;
    private String postTitle;
    /**
     * ContentInfoUtils.getFirstText and getFirstImage pick the first block of a type from a list
     * like this one, and they return "" when the list is null.
     */
    private List<ContentInfo> postContent;
    private List<BizInfo> bizInfo;
    private String createUserAvatar;
    private String createUserName;
    private String createAt;
    private int replyQty;
    private int upvoteQty;

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public List<ContentInfo> getPostContent() {
        return postContent;
    }

    public List<BizInfo> getBizInfo() {
        return bizInfo;
    }

    public String getCreateUserAvatar() {
        return createUserAvatar;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getReplyQty() {
        return replyQty;
    }

    public int getUpvoteQty() {
        return upvoteQty;
    }

    public void setUpvoteQty(int upvoteQty) {
        this.upvoteQty = upvoteQty;
    }
}
