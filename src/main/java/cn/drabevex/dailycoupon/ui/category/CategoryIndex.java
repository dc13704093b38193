package cn.drabevex.dailycoupon.ui.category;

import cn.drabevex.dailycoupon.ui.special.Special;

import java.util.List;

/**
 * A top category of the category index, with its sub-categories and banners.
 */
public class CategoryIndex {
    private String categoryName;
    private List<Category> subList;
    private List<Special> topBannerList;

    public String getCategoryName() {
        return categoryName;
    }

    public List<Category> getSubList() {
        return subList;
    }

    public List<Special> getTopBannerList() {
        return topBannerList;
    }
}
