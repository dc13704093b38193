/*
 * Checks that ContentInfoUtils picks, from content blocks parsed with GsonUtils, the dataContent
 * of the earliest text block and of the earliest image block, skipping blocks of the other type.
 * It also checks that an empty string comes back when no block of the type exists or the list is
 * null.
 */
package cn.drabevex.android.circle.content;

import static org.junit.Assert.assertEquals;

import com.dalviria.easyandroid.util.gson.GsonUtils;

import org.junit.Test;

import java.util.List;

/** The first text and image of a post, as the comment rows and the post's share read them. */
public class ContentInfoUtilsTest {

    @Test
    public void firstTextAndImageOfMixedBlocks() {
        List<ContentInfo> post = GsonUtils.fromJsonArray("[{\"dataType\":\"image\",\"dataContent\":\"https://img/1.png\"},"
                + "{\"dataType\":\"text\",\"dataContent\":\"第一段\"},{\"dataType\":\"image\",\"dataContent\":\"https://img/2.png\"},"
                + "{\"dataType\":\"text\",\"dataContent\":\"第二段\"}]", ContentInfo.class);
        assertEquals("第一段", ContentInfoUtils.getFirstText(post));
        assertEquals("https://img/1.png", ContentInfoUtils.getFirstImage(post));

        List<ContentInfo> textOnly = GsonUtils.fromJsonArray("[{\"dataType\":\"text\",\"dataContent\":\"只有文字\"}]", ContentInfo.class);
        // A list with no image block gives an empty string, not null.
        assertEquals("", ContentInfoUtils.getFirstImage(textOnly));
        assertEquals("", ContentInfoUtils.getFirstText(null));
    }
}
