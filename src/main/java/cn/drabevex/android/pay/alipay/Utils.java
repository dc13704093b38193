/*
 * Helpers for building a signed Alipay order request. getOrderInfo joins key="value" pairs with &,
 * and sign signs a string with an RSA private key decrypted from a string resource. getOutTradeNo
 * makes a time-plus-random order number, and getSignType returns the sign type pair.
 */
package cn.drabevex.android.pay.alipay;

import android.content.Context;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {
    public static String getOrderInfo(Context context, String outTradeNo, String outTradeNoSuffix, String subject, String body, String price) {

        // Partner and seller ids come from preferences, fall back to string resources, and are
        // then passed through aesDecrypt either way.
        String orderInfo = "partner=" + "\"" + EasyJinUtils.aesDecrypt(PreferencesUtils.get(context, "pay_alipay_partner", context.getString(R.string.pay_alipay_partner))) + "\"";
        orderInfo += "&";
        orderInfo += "seller_id=" + "\"" + EasyJinUtils.aesDecrypt(PreferencesUtils.get(context, "pay_alipay_seller", context.getString(R.string.pay_alipay_seller))) + "\"";

        orderInfo += "&";
        // The suffix is appended directly, e.g. "0315142530123" plus "A" gives "0315142530123A".
        orderInfo += "out_trade_no=" + "\"" + outTradeNo + outTradeNoSuffix + "\"";

        orderInfo += "&";
        // subject, body and price are inserted between quotes exactly as given.
        orderInfo += "subject=" + "\"" + subject + "\"";

        orderInfo += "&";
        orderInfo += "body=" + "\"" + body + "\"";

        orderInfo += "&";
        orderInfo += "total_fee=" + "\"" + price + "\"";

        orderInfo += "&";
        orderInfo += "notify_url=" + "\"" + "https://shop.example/api/pay/alipaycallback" + "\"";

        orderInfo += "&";
        orderInfo += "service=\"mobile.securitypay.pay\"";

        orderInfo += "&";
        orderInfo += "payment_type=\"1\"";

        orderInfo += "&";
        orderInfo += "_input_charset=\"utf-8\"";

        orderInfo += "&";
        orderInfo += "it_b_pay=\"4m\"";

        orderInfo += "&";
        orderInfo += "return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    public static String sign(Context context, String content) {
        // The private key is read only from the string resource, while partner and seller can be
        // overridden in preferences.
        return SignUtils.sign(content, EasyJinUtils.aesDecrypt(context.getString(R.string.pay_alipay_rsa_private)));
    }

    public static String getOutTradeNo() {
        // Ten digits of month, day, hour, minute and second, e.g. 0315142530.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        // nextInt may be negative, and substring keeps the first 15 characters, e.g. "0315142530"
        // plus "-12345678" gives "0315142530-1234".
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
