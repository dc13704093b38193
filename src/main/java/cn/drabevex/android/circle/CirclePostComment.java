/*
 * Read-only record of one comment that carries the postId and postTitle of its post. Unlike
 * CirclePost, it is not Serializable, so it cannot travel as a Serializable Intent extra.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.content.ContentInfo;

import java.util.List;

/**
 * A comment on a post, with the post it belongs to.
 */
public class CirclePostComment {
    private String commentId;
    private String postId;
    private String postTitle;
    /**
     * Uses the same block format as a post's content, so ContentInfoUtils can read its first text
     * or image.
     */
    private List<ContentInfo> commentContent;
    private String createUserAvatar;
    private String createUserName;
    private String createAt;

    public String getCommentId() {
        return commentId;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public List<ContentInfo> getCommentContent() {
        return commentContent;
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
}
