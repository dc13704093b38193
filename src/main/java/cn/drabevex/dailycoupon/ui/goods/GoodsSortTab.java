package cn.drabevex.dailycoupon.ui.goods;

/**
 * A sort tab of a goods list: tag is the sortType sent to the server, text is the label.
 */
public class GoodsSortTab {
    private String tag;
    private String text;

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
