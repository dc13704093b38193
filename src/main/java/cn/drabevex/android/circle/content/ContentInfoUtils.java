package cn.drabevex.android.circle.content;

import java.util.List;

public final class ContentInfoUtils {

    /**
     * The content of the first "text" block, or "" when there is none.
     */
    public static String getFirstText(List<ContentInfo> contents) {
        return getFirst(contents, "text");
    }

    /**
     * The URL of the first "image" block, or "" when there is none.
     */
    public static String getFirstImage(List<ContentInfo> contents) {
        return getFirst(contents, "image");
    }

    private static String getFirst(List<ContentInfo> contents, String dataType) {
        for (int i = 0; contents != null && i < contents.size(); i++) {
            if (dataType.equalsIgnoreCase(contents.get(i).getDataType())) {
                return contents.get(i).getDataContent();
            }
        }
        return "";
    }
}
