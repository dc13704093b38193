/*
 * Read-only record of one sent feedback: a tag, the text, the creation time as a string and a list
 * of image strings that stays null when never filled.
 */
package cn.drabevex.android.feedback;

import java.util.List;

/**
 * A feedback the user sent, with its images.
 */
public class Feedback {
    private String tag;
    private String content;
    private String createAt;
    private List<String> images;

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public String getCreateAt() {
        return createAt;
    }

    public List<String> getImages() {
        return images;
    }
}
