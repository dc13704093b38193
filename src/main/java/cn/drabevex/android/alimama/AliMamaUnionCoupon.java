/*
 * Read-only view of one coupon's amount, starting fee and validity times kept as strings; with no
 * setters or constructor arguments, outside code can only read these fields.
 */
package cn.drabevex.android.alimama;

/**
 * A shop coupon as the Taobao coupon query returns it.
 */
public class AliMamaUnionCoupon {
    private double amount;
    private double startFee;
    private String effectiveStartTime;
    private String effectiveEndTime;

    public double getAmount() {
        return amount;
    }

    public double getStartFee() {
        return startFee;
    }

    public String getEffectiveStartTime() {
        return effectiveStartTime;
    }

    public String getEffectiveEndTime() {
        return effectiveEndTime;
    }
}
