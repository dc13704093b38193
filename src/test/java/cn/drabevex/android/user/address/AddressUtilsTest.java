/*
 * Checks that AddressUtils.getAddressContent joins province, city, district and street address
 * with single spaces and leaves out any part that is empty. Each Address is parsed from JSON
 * through GsonUtils, the same way served data arrives.
 */
package cn.drabevex.android.user.address;

import static org.junit.Assert.assertEquals;

import com.dalviria.easyandroid.util.gson.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-line address the address list shows. */
@RunWith(RobolectricTestRunner.class)
public class AddressUtilsTest {

    @Test
    public void joinsTheAreaAndDetailLeavingOutEmptyParts() {
        Address full = GsonUtils.fromJson("{\"addressType\":1,\"province\":\"广东省\",\"city\":\"广州市\",\"district\":\"天河区\",\"address\":\"体育西路1号\"}", Address.class);
        assertEquals("广东省 广州市 天河区 体育西路1号", AddressUtils.getAddressContent(full));
        Address noDistrict = GsonUtils.fromJson("{\"addressType\":1,\"province\":\"广东省\",\"city\":\"东莞市\",\"district\":\"\",\"address\":\"莞城1号\"}", Address.class);
        // An empty district leaves no double space between the city and the street address.
        assertEquals("广东省 东莞市 莞城1号", AddressUtils.getAddressContent(noDistrict));
    }
}
