/*
 * Describes one picture by path, name and time, with a flag for the camera entry. Equality and
 * hash use only the path.
 */
package com.dalviria.easyandroid.imageselector;

import android.text.TextUtils;

/**
 * 图片信息，按路径判断相同
 */
public class Image {
    private String path;
    private String name;
    private long time;
    /**
     * 是否是拍照项
     */
    private boolean isCamera;

    public Image(String path, String name, long time) {
        this(path, name, time, false);
    }

    public Image(String path, String name, long time, boolean isCamera) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.isCamera = isCamera;
    }

    public String getPath() {
        return path;
    }

    public boolean isCamera() {
        return isCamera;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        // Name, time and the camera flag are ignored, so two entries with the same path count as
        // one in sets and contains; two null paths are also equal.
        return TextUtils.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes, and a null path hashes to 0.
        return path != null ? path.hashCode() : 0;
    }
}
