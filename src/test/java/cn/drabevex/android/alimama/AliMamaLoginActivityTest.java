package cn.drabevex.android.alimama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.stub.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AliMamaLoginActivityTest {

    /** With the Taobao app installed, the code it hands back authorizes the partner. */
    @Test
    public void taobaoAppRouteAppliesTheReturnedCode() {
        BackendStandIn.start();
        AliMamaLoginActivity[] screen = new AliMamaLoginActivity[1];
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
        Activity any = Robolectric.buildActivity(com.dalviria.easyandroid.EasyActivity.class).setup().get();
        UserBaseHttpClient.userLogin((com.dalviria.easyandroid.EasyActivity) any, "13800000000", "123456",
                obj -> UserBaseUtils.parseUserLogin((com.dalviria.easyandroid.EasyActivity) any, obj, UserBaseHttpClient.UserLoginEvent.FLAG_ACCOUNT, false));
        AppRunner.runUntil(() -> UserBaseUtils.getCurUser(any, false) != null, 5000);

        screen[0] = Robolectric.buildActivity(AliMamaLoginActivity.class).setup().get();
        Intent oauth = shadowOf(screen[0]).getNextStartedActivity();
        assertEquals("com.taobao.open.intent.action.GETWAY", oauth.getAction());
        shadowOf(screen[0]).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("result", "tb-code-1"));
        AppRunner.runUntil(screen[0]::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen[0]).getResultCode());
    }
}
