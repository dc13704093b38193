/*
 * Serializable holder describing a linked item by id, type, title, description, image and a JSON
 * extra object. As a TypeActionArgs it also carries the type, action and args that
 * BizInfoLayoutUtils uses to open the item on tap.
 */
package cn.drabevex.android.circle.biz;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyTypeAction;

import java.io.Serializable;

public class BizInfo extends EasyTypeAction.TypeActionArgs implements Serializable {

    /**
     * The only type value that BizInfoLayoutUtils renders as a card.
     */
    public static final String BIZ_TYPE_GOODS = "goods";

    private static final long serialVersionUID = 1L;

    private String bizId;
    private String bizType;
    private String bizTitle;
    private String bizDesc;
    private String bizImg;
    /**
     * Free-form JSON; the goods card reads salePrice and couponValue from it.
     */
    private JsonObject bizExtra;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizTitle() {
        return bizTitle;
    }

    public void setBizTitle(String bizTitle) {
        this.bizTitle = bizTitle;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public String getBizImg() {
        return bizImg;
    }

    public void setBizImg(String bizImg) {
        this.bizImg = bizImg;
    }

    public JsonObject getBizExtra() {
        return bizExtra;
    }

    public void setBizExtra(JsonObject bizExtra) {
        this.bizExtra = bizExtra;
    }

    /**
     * Identity is bizId plus bizType only. Title, description, image and extra are ignored, a null
     * field hashes to 0, and two null fields compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bizId == null) ? 0 : bizId.hashCode());
        result = prime * result + ((bizType == null) ? 0 : bizType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a BizInfo, which
        // keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        BizInfo other = (BizInfo) obj;
        if (bizId == null) {
            if (other.bizId != null)
                return false;
        } else if (!bizId.equals(other.bizId))
            return false;
        if (bizType == null) {
            if (other.bizType != null)
                return false;
        } else if (!bizType.equals(other.bizType))
            return false;
        return true;
    }


}
