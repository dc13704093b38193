package com.dalviria.easyandroid.view.banner;

/**
 * 轮播图数据：图片地址和点击动作（EasyTypeAction的type/action/args）
 */
public class EasyBanner {
    private String banner;
    private String type;
    private String action;
    private String args;

    public EasyBanner() {
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
