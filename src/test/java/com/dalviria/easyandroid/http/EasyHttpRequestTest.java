/*
 * Sends EasyHttp requests to the configured server and checks how {code,message,data,extra}
 * replies are parsed into EasyListEvent and EasyObjectEvent. It also checks how the token cookie
 * is stored and matched by host. Requests give only a path. The cookie test reads the base URL
 * from EasyPreferences.getServerUrl.
 */
package com.dalviria.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.stub.BackendStandIn;

/** Server replies {code,message,data,extra} parsed into the result beans, and the token cookie the requests carry. */
@RunWith(RobolectricTestRunner.class)
public class EasyHttpRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so BackendStandIn is started before any request is made.
        BackendStandIn.start();
    }

    @Test
    public void repliesBecomeListObjectAndErrorResults() {
        EasyListEvent<Goods> feed = EasyHttp.get(context).url("/api/daogouCommon/init").param("count", "2").param("page", "1")
                .executeToEasyList(Goods.class);
        // code 0 marks success. list holds data parsed as Goods, and extra keeps the reply's extra
        // object as a JsonObject.
        assertEquals(0, feed.code);
        assertEquals(2, feed.list.size());
        assertFalse(feed.list.get(0).getItemId().isEmpty());
        assertTrue(((JsonObject) feed.extra).has("categoryList"));

        EasyObjectEvent<UserBase> wrong = EasyHttp.post(context).url("/api/user/login").param("act", "13800000000").param("pwd", "bad")
                .executeToEasyObject(UserBase.class);
        // A server-side error keeps its own code, 40000, and its message, and leaves data null.
        assertEquals(40000, wrong.code);
        assertEquals("账号或密码错误", wrong.message);
        assertNull(wrong.data);

        EasyObjectEvent<JsonObject> broken = EasyHttp.get(context).url("/help/faq.html").executeToEasyObject(JsonObject.class);
        // A path whose reply is not in the {code,...} form yields code -1 and null data instead of
        // throwing.
        assertEquals(-1, broken.code);
        assertNull(broken.data);
    }

    @Test
    public void theTokenCookieIsReadBackByHostAndSent() {
        String server = EasyPreferences.getServerUrl(context);
        UserBase user = EasyHttp.post(context).url("/api/user/login").param("act", "13800000000").param("pwd", "12345678")
                .executeToEasyObject(UserBase.class).data;
        assertEquals("10001", user.getUserId());

        EasyHttpCookie.setCookie(context, server, "token", user.getToken());
        // getCookie matches by host. A URL under the server returns the token, and a different
        // host returns an empty string.
        assertEquals(user.getToken(), EasyHttpCookie.getCookie(server + "/api/address/list", "token"));
        assertEquals("", EasyHttpCookie.getCookie("https://other.example/", "token"));
        assertEquals(0, EasyHttp.post(context).url("/api/address/list").executeToEasyList(JsonObject.class).code);

        // With the token cleared, the same call returns code 11001. The request therefore carries
        // the token from this cookie store.
        EasyHttpCookie.setCookie(context, server, "token", "");
        assertEquals(11001, EasyHttp.post(context).url("/api/address/list").executeToEasyList(JsonObject.class).code);
    }
}
