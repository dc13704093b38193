/*
 * Holds one shop's identity, display data and three rating pairs (dsr, service, ship), each a
 * score plus a percent whose sign ShopUtils turns into a high, medium or low label. The sellerId
 * and shopId setters each write both fields, so either name reads back the same id. Equality and
 * hashing use shopId alone. Instances are Serializable and are also turned into JSON to travel in
 * fragment arguments.
 */
package cn.drabevex.dailycoupon.ui.shop;

import java.io.Serializable;

public class Shop implements Serializable {
    /**
     * Explicit serial version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String sellerId;//shopId

    private String shopName;//shopName

    private String shopUrl;//商铺详情页
    private String shopLogo;//shopIcon
    private String shopType;//shopType

    private double dsrPercent;//dsrPercent
    private double dsrScore;//dsr，描述相符，宝贝的标题，描述，价格，材质等进行给分。

    private double servicePercent;//servicePercent
    private double serviceScore;//卖家的服务，如旺旺的反应速度，咨询的回复速度等给分。

    private double shipPercent;//shipPercent
    private double shipScore;//卖家发货的速度，物流公司的服务速度等给分。

    public String getSellerId() {
        return sellerId;
    }

    /**
     * Also writes shopId, keeping the two id fields equal; setShopId mirrors this.
     */
    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
        this.shopId = sellerId;
    }

    /**
     * Holds the same value as sellerId whenever one of the two setters was the last to write it.
     */
    private String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.sellerId = shopId;
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public double getDsrPercent() {
        return dsrPercent;
    }

    public void setDsrPercent(double dsrPercent) {
        this.dsrPercent = dsrPercent;
    }

    public double getDsrScore() {
        return dsrScore;
    }

    public void setDsrScore(double dsrScore) {
        this.dsrScore = dsrScore;
    }

    public double getServicePercent() {
        return servicePercent;
    }

    public void setServicePercent(double servicePercent) {
        this.servicePercent = servicePercent;
    }

    public double getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }

    public double getShipPercent() {
        return shipPercent;
    }

    public void setShipPercent(double shipPercent) {
        this.shipPercent = shipPercent;
    }

    public double getShipScore() {
        return shipScore;
    }

    public void setShipScore(double shipScore) {
        this.shipScore = shipScore;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Shop shop = (Shop) obj;
        // Null-safe comparison of shopId only: two shops with null ids are equal, and name, logo
        // or scores play no part.
        return !(shopId != null ? !shopId.equals(shop.shopId) : shop.shopId != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so shops with equal ids land in the
        // same bucket; a null id hashes to 0.
        return shopId != null ? shopId.hashCode() : 0;
    }
}
