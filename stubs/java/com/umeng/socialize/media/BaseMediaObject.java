// Stand-in for the UMeng share SDK: the common part of share media.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String toUrl() {
        return url;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
