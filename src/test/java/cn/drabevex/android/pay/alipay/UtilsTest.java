/*
 * Checks the Alipay order string built by Utils.getOrderInfo and how SignUtils.sign signs it. The
 * order's leading fields are compared literally, with the trade number being the two id parts
 * joined with nothing between them. A fresh 1024-bit RSA key pair is made here: the private key
 * signs the order and the public key verifies it as SHA1withRSA over the order's UTF-8 bytes.
 */
package cn.drabevex.android.pay.alipay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The Alipay order string and its RSA signature, with a key made here; the app's own merchant key is empty. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void orderIsSignedWithTheGivenKeyAndNotWithoutOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String order = Utils.getOrderInfo(context, "T100", "_1", "商品", "详情", "0.01");
        assertTrue(order, order.startsWith("partner=\"\"&seller_id=\"\"&out_trade_no=\"T100_1\"&subject=\"商品\"&body=\"详情\"&total_fee=\"0.01\"&"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The private key goes in as Base64 of its encoded form.
        String sign = SignUtils.sign(order, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(order.getBytes(StandardCharsets.UTF_8));
        // The signature comes back as Base64 and is decoded with NO_WRAP before verifying.
        assertTrue(verify.verify(Base64.decode(sign, Base64.NO_WRAP)));

        assertNull(Utils.sign(context, order));
        // In both calls, failing to sign is reported as a null result, not as an exception.
        assertNull(SignUtils.sign(order, "bm90IGEga2V5"));
    }
}
