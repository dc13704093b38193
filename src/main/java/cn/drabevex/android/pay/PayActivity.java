/*
 * Base activity that routes a payment request by its type string. pay() handles only ALIPAY,
 * ignoring case, and passes every argument on to doAliPay. doAliPay is an empty protected method
 * that subclasses can override. The other PAY_TYPE constants are not routed by pay().
 */
package cn.drabevex.android.pay;

import com.dalviria.easyandroid.EasyActivity;

public class PayActivity extends EasyActivity {
    public static final String PAY_TYPE_ALIPAY = "ALIPAY";
    public static final String PAY_TYPE_WXPAY = "WXPAY";
    public static final String PAY_TYPE_WXPAYWEB = "WXPAYWEB";
    public static final String PAY_TYPE_QPAY = "QPAY";
    public static final String PAY_TYPE_JDPAY = "JDPAY";
    public static final String PAY_TYPE_BDWALLET = "BDWALLET";
    public static final String PAY_TYPE_ALIPAYMENT = "ALIPAYMENT";
    public static final String PAY_TYPE_REDMONEY = "REDMONEY";
    public static final String PAY_TYPE_REDBEAN = "REDBEAN";

    public void pay(String payType, boolean isRecharge, String orderId, String title, String detail, String money, String callBackCode){
        // Matches "alipay" or "AliPay" too. Any other type, including null, is ignored without
        // error.
        if(PAY_TYPE_ALIPAY.equalsIgnoreCase(payType)){
            doAliPay(isRecharge, orderId, title, detail, money, callBackCode);
        }
    }

    protected void doAliPay(boolean isRecharge, String orderId, String title, String detail, String money, String callBackCode){

    }
}
