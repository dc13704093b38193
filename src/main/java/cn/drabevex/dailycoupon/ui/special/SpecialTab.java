package cn.drabevex.dailycoupon.ui.special;

/**
 * A tab of a special: id and tab select the special, text is the title.
 */
public class SpecialTab {
    private String id;
    private String tab;
    private String text;

    public String getId() {
        return id;
    }

    public String getTab() {
        return tab;
    }

    public String getText() {
        return text;
    }
}
