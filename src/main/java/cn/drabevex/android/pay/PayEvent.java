/*
 * Plain value holder for the result of a payment, with every field public and mutable after
 * construction.
 */
package cn.drabevex.android.pay;

import java.util.Locale;

public class PayEvent {
    public int code;
    public String message;
    public String orderId;
    public String payType;
    public String money;
    public String callBackCode;
    public boolean isRecharge;

    public PayEvent(int code, String message, String orderId, String payType, String money,String callBackCode, boolean isRecharge) {
        this.code = code;
        this.message = message;
        this.orderId = orderId;
        // The type is upper-cased with Locale.US so it compares equal to the PAY_TYPE constants on
        // any device locale. A null payType throws NullPointerException here.
        this.payType = payType.toUpperCase(Locale.US);
        this.money = money;
        this.callBackCode = callBackCode;
        this.isRecharge = isRecharge;
    }
}
