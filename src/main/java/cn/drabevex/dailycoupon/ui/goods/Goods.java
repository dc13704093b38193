/*
 * Mutable record of one goods: its identity, name and images, price and sales, coupon terms,
 * activity window, shop and a few presale figures. Most fields have a getter and a setter, so
 * callers can build or adjust an instance directly. Identity rests on itemId alone through equals
 * and hashCode, so two instances with the same itemId but different prices count as equal in sets,
 * maps and contains checks. It is Serializable, so it can be passed in an Intent or Bundle.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.io.Serializable;
import java.util.List;

/**
 * Goods as the server sends it in lists and details; also cached as JSON in the browsing history.
 */
public class Goods implements Serializable {
    /**
     * Fixed at 1 so that serialized copies stay readable while the fields remain compatible;
     * changing it makes earlier copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the identity key, because equals and hashCode read only this field. Changing it on
     * an object already held in a HashSet, or used as a HashMap key, leaves that object filed
     * under its old hash.
     */
    private String itemId;
    private String goodsName;
    /**
     * Image strings kept in list order; the list is null on a fresh instance, so check it before
     * taking the first entry.
     */
    private List<String> img;
    /**
     * Money is held as a double, so sums carry binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double salePrice;
    private int saleQty;
    private double couponValue;
    private double couponCondition;
    /**
     * Times are kept as strings with no parsing here, so any comparison or formatting happens
     * where they are read.
     */
    private String couponStartTime;
    private String couponEndTime;
    private String couponActivityId;
    private int couponRemainedQty;
    private int couponReceiveQty;
    private String couponUrl;
    /**
     * The snake_case names stand as written; renaming such a field changes the key that a
     * name-based JSON mapper reads or writes for it.
     */
    private String coupon_click_url;
    private String click_url;
    private double fanLiPercent;
    /**
     * The three presale fields, itemFrom and click_url have getters but no setters, so code
     * outside the class can only read them.
     */
    private double presale_deposit;
    private double presale_discount_fee;
    private double ysyl_tlj_face;
    private int activityType;
    private String activityDesc;
    private String activityStartTime;
    private String activityEndTime;
    private String description;
    private String videoUrl;
    private int state;
    private String shopId;
    private String shopName;
    private String itemMarketType;
    private String itemFrom;
    private String createAt;
    private int isHot;
    private String goodsEndTime;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(int saleQty) {
        this.saleQty = saleQty;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public double getCouponCondition() {
        return couponCondition;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public String getCouponActivityId() {
        return couponActivityId;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public int getCouponRemainedQty() {
        return couponRemainedQty;
    }

    public void setCouponRemainedQty(int couponRemainedQty) {
        this.couponRemainedQty = couponRemainedQty;
    }

    public int getCouponReceiveQty() {
        return couponReceiveQty;
    }

    public void setCouponReceiveQty(int couponReceiveQty) {
        this.couponReceiveQty = couponReceiveQty;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public void setCoupon_click_url(String coupon_click_url) {
        this.coupon_click_url = coupon_click_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public double getFanLiPercent() {
        return fanLiPercent;
    }

    public void setFanLiPercent(double fanLiPercent) {
        this.fanLiPercent = fanLiPercent;
    }

    public double getPresale_deposit() {
        return presale_deposit;
    }

    public double getPresale_discount_fee() {
        return presale_discount_fee;
    }

    public double getYsyl_tlj_face() {
        return ysyl_tlj_face;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getItemMarketType() {
        return itemMarketType;
    }

    public void setItemMarketType(String itemMarketType) {
        this.itemMarketType = itemMarketType;
    }

    public String getItemFrom() {
        return itemFrom;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setGoodsEndTime(String goodsEndTime) {
        this.goodsEndTime = goodsEndTime;
    }

    /**
     * Two goods are the same when their itemIds match, so list adapters can drop repeats.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal, which skips the field comparison.
        if (this == obj) return true;
        // This uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Goods even when the itemIds match, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        Goods goods = (Goods) obj;
        // Null itemIds match each other, so two Goods without an itemId are equal. For example,
        // itemId "1" with price 10 equals itemId "1" with price 12.
        return itemId != null ? itemId.equals(goods.itemId) : goods.itemId == null;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: equal itemIds give equal hashes, and every Goods with
        // a null itemId hashes to 0, so they all land in the same bucket.
        return itemId != null ? itemId.hashCode() : 0;
    }
}
