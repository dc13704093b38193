/*
 * Adds a banner string to whatever EasyTypeAction.TypeActionArgs already carries for the click.
 */
package com.dalviria.easyandroid.view.banner;

import com.dalviria.easyandroid.EasyTypeAction;

/**
 * 轮播图数据：图片地址和点击动作（EasyTypeAction的type/action/args）
 */
public class EasyBanner extends EasyTypeAction.TypeActionArgs {
    private String banner;

    /**
     * The no-argument constructor lets the bean be created empty and then filled through its
     * setters.
     */
    public EasyBanner() {
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
