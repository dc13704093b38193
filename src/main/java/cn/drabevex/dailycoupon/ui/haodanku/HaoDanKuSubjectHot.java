/*
 * Serializable model of one curated post. It holds the add time and share count as text, the copy
 * text as a CharSequence, and the goods the post contains, all through plain getters and setters.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import java.io.Serializable;
import java.util.List;

// 好货精选
public class HaoDanKuSubjectHot implements Serializable {
    private String addTime;
    private String shareTimes;
    private CharSequence copyText;
    /**
     * Stays null until set, so callers need to check it before iterating.
     */
    private List<HaoDanKuGoods> itemData;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }

    public CharSequence getCopyText() {
        return copyText;
    }

    public void setCopyText(CharSequence copyText) {
        this.copyText = copyText;
    }

    public List<HaoDanKuGoods> getItemData() {
        return itemData;
    }

    public void setItemData(List<HaoDanKuGoods> itemData) {
        this.itemData = itemData;
    }

    public static class HaoDanKuSubjectHotItemData implements Serializable {
    }
}
