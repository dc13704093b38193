package cn.drabevex.android.circle.content;

import java.io.Serializable;

/**
 * One block of a post or comment: dataType "text" or "image", dataContent the text or image URL.
 */
public class ContentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataType;
    private String dataContent;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }
}
