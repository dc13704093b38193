/*
 * Plain mutable holder for one goods' coupon terms, commission rate and link strings, with no
 * logic of its own. Values go in through setters and come out through getters, and nothing here
 * checks them, so any field may still be null or zero when its setter never ran.
 */
package cn.drabevex.android.alimama;

/**
 * The coupon and links of a goods from the server, plus the share URL the app adds.
 */
public class AliMamaULandInfo {
    private double couponValue;
    private double couponCondition;
    private String couponStartTime;
    private String couponEndTime;
    private double commissionRate;
    private String ulandUrl;
    private String clickUrl;
    private String taoToken;
    /**
     * The only link that a caller fills separately through its own setter; like every object field
     * here, it is null on a freshly constructed instance until a value is written.
     */
    private String shareUrl;

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCommissionRate(double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getUlandUrl() {
        return ulandUrl;
    }

    public void setUlandUrl(String ulandUrl) {
        this.ulandUrl = ulandUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getTaoToken() {
        return taoToken;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
