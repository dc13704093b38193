/*
 * Read-only record of the signed-in user's id, token, profile fields and redMoney balance; it has
 * no setters, so changing a value means building a new instance from fresh data.
 */
package cn.drabevex.android.user;

/**
 * The signed-in user as the login replies send it; kept as JSON in the preferences.
 */
public class UserBase {
    private String userId;
    private String token;
    private String masterId;
    private String avatar;
    private String nickName;
    private int gender;
    private String phone;
    private String signature;
    private String lpwd;
    /**
     * Stored as a double, so money values carry binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004, not 0.3.
     */
    private double redMoney;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getSignature() {
        return signature;
    }

    public String getLpwd() {
        return lpwd;
    }

    public double getRedMoney() {
        return redMoney;
    }
}
