/*
 * Holds a folder's name, path and cover image plus the list of its images. getImages returns the
 * live list, which starts empty, so callers fill the folder by adding to that list.
 */
package com.dalviria.easyandroid.imageselector;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹
 */
public class Folder {
    private String name;
    private String path;
    private Image cover;
    private List<Image> images = new ArrayList<>();

    public Folder(String name, String path, Image cover) {
        this.name = name;
        this.path = path;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Image getCover() {
        return cover;
    }

    public List<Image> getImages() {
        return images;
    }
}
