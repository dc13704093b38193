/*
 * Extends the shared goods model with two extra fields: a share count kept as text, and copyable
 * content kept as a CharSequence so styled text can be stored. Both have plain getters and
 * setters.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import cn.drabevex.dailycoupon.ui.goods.Goods;

public class HaoDanKuGoods extends Goods {
    private String shareTimes;

    private CharSequence copyContent;

    public String getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }

    public CharSequence getCopyContent() {
        return copyContent;
    }

    public void setCopyContent(CharSequence copyContent) {
        this.copyContent = copyContent;
    }
}
