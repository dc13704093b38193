/*
 * Holds a partner's commission totals, identifiers and settings as returned by the partnerInfo
 * request, in a Serializable bean with plain getters and setters. Only getCommissionRate does any
 * work: it turns the enRate string into a float rate.
 */
package cn.drabevex.dailycoupon.partner;

import android.text.TextUtils;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

import java.io.Serializable;

public class DaogouPartner implements Serializable {
    /**
     * A fixed value keeps previously serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The amounts are doubles. DaogouPartnerInfoFragment prints them after a ￥ sign using the
     * default double-to-string conversion, so 12.5 shows as ￥12.5.
     */
    private double todayPreCommission;
    private double curMonthPreCommission;
    private double lastMonthPreCommission;
    private double lastMonthPreSettlement;
    private String userId;
    private int fansQty;
    private String pid;
    private String relation_id;
    private String relation_pid;
    private String special_id;
    /**
     * This is not a number in itself: getCommissionRate passes it through EasyJinUtils.aesDecrypt
     * before parsing it.
     */
    private String enRate;
    private String qqGrooupNumber;

    public double getTodayPreCommission() {
        return todayPreCommission;
    }

    public void setTodayPreCommission(double todayPreCommission) {
        this.todayPreCommission = todayPreCommission;
    }

    public double getCurMonthPreCommission() {
        return curMonthPreCommission;
    }

    public void setCurMonthPreCommission(double curMonthPreCommission) {
        this.curMonthPreCommission = curMonthPreCommission;
    }

    public double getLastMonthPreCommission() {
        return lastMonthPreCommission;
    }

    public void setLastMonthPreCommission(double lastMonthPreCommission) {
        this.lastMonthPreCommission = lastMonthPreCommission;
    }

    public double getLastMonthPreSettlement() {
        return lastMonthPreSettlement;
    }

    public void setLastMonthPreSettlement(double lastMonthPreSettlement) {
        this.lastMonthPreSettlement = lastMonthPreSettlement;
    }

    public int getFansQty() {
        return fansQty;
    }

    public void setFansQty(int fansQty) {
        this.fansQty = fansQty;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public String getRelation_pid() {
        return relation_pid;
    }

    public void setRelation_pid(String relation_pid) {
        this.relation_pid = relation_pid;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getEnRate() {
        return enRate;
    }

    public void setEnRate(String enRate) {
        this.enRate = enRate;
    }

    public String getQqGrooupNumber() {
        return qqGrooupNumber;
    }

    public void setQqGrooupNumber(String qqGrooupNumber) {
        this.qqGrooupNumber = qqGrooupNumber;
    }

    public float getCommissionRate() {
        // Returns 0 when enRate is null, empty or exactly "."; matches needs the whole string to
        // equal a single dot, so "0.1" is not excluded. Otherwise the decrypted text must parse as
        // a float, or Float.parseFloat throws NumberFormatException.
        return !TextUtils.isEmpty(enRate) && !enRate.matches("\\.") ? Float.parseFloat(EasyJinUtils.aesDecrypt(enRate)) : 0;
    }
}
