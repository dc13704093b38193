package cn.drabevex.dailycoupon.ui.category;

/**
 * A goods category: a home tab or a tile of the category index.
 */
public class Category {
    private String categoryId;
    private String categoryName;
    private String logo;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLogo() {
        return logo;
    }
}
