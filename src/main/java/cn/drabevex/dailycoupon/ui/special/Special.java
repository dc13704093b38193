package cn.drabevex.dailycoupon.ui.special;

import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.view.banner.EasyBanner;

import java.util.List;

/**
 * A server-driven entry: banner, button, label, headline or the header of a special. The image,
 * type, action and args come from EasyBanner, so banners preload it like any other.
 */
public class Special extends EasyBanner {
    private String specialName;
    private String subtitle;
    private List<String> img;
    private String description;
    private List<ContentInfo> content;

    public String getSpecialName() {
        return specialName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public List<ContentInfo> getContent() {
        return content;
    }
}
