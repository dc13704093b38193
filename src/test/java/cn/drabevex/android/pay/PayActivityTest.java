/*
 * Tests how PayActivity dispatches pay calls. One test routes to the screen through
 * EasyTypeAction, builds it from that intent and calls pay with PAY_TYPE_ALIPAY. It then checks
 * that nothing was started, the screen keeps running and no result was set. The other test
 * overrides doAliPay to record its arguments. It shows that the type string "alipay" reaches the
 * hook with order id, amount, callback code and recharge flag passed unchanged, while
 * PAY_TYPE_WXPAY and PAY_TYPE_ALIPAYMENT do not.
 */
package cn.drabevex.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalviria.easyandroid.EasyTypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pay screen, opened through the router; only ALIPAY reaches the Alipay hook, and no payment is made. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Test
    public void routerOpensPayScreenWhichPaysNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EasyTypeAction.startAction(host, "支付", "class", PayActivity.class.getName(), "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        pay.pay(PayActivity.PAY_TYPE_ALIPAY, false, "T1", "商品", "详情", "0.01", "cb");
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        // RESULT_CANCELED is an Activity's default result code, so this shows pay left the result
        // untouched.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void onlyAlipayInAnyCaseGoesToDoAliPay() {
        final List<String> paid = new ArrayList<>();
        // The anonymous subclass records each doAliPay call as
        // orderId/money/callBackCode/isRecharge instead of paying. The printed list therefore
        // shows exactly which of the three calls got through, and with what.
        PayActivity pay = new PayActivity() {
            @Override
            protected void doAliPay(boolean isRecharge, String orderId, String title, String detail, String money, String callBackCode) {
                paid.add(orderId + "/" + money + "/" + callBackCode + "/" + isRecharge);
            }
        };
        pay.pay("alipay", true, "A1", "t", "d", "1.00", "c1");
        pay.pay(PayActivity.PAY_TYPE_WXPAY, false, "W1", "t", "d", "2.00", "c2");
        pay.pay(PayActivity.PAY_TYPE_ALIPAYMENT, false, "P1", "t", "d", "3.00", "c3");
        assertEquals("[A1/1.00/c1/true]", paid.toString());
    }
}
