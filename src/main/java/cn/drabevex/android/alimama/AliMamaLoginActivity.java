/*
 * Starts the marketplace account authorization for a logged-in user and closes at once when no
 * user is logged in. When the taobao_auth_getway preference is "1" (the default) and
 * com.taobao.taobao is installed, it starts that app's GETWAY oauth intent for a result, with a
 * hidden blank AliMamaLoginFragment attached. Otherwise it shows AliMamaLoginFragment loading the
 * partner authorization page with the screen's themeColor.
 */
package cn.drabevex.android.alimama;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.AppUtils;

public class AliMamaLoginActivity extends EasyActivity {
    /**
     * Request code passed to startActivityForResult for the gateway intent.
     */
    public static final int REQUEST_ACTION_GETWAY = 59995;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBase curUser = UserBaseUtils.getCurUser(this);
        if (curUser == null) {
            finish();
            return;
        }

        if (TextUtils.equals(PreferencesUtils.get(this, "taobao_auth_getway", "1"), "1") && AppUtils.hasInstall(this, "com.taobao.taobao")) {
            setContentView(R.layout.blank_activity);
            // commitNowAllowingStateLoss attaches the fragment synchronously, before the container
            // is hidden and the intent is started.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AliMamaLoginFragment().put("url", "about:blank")).commitNowAllowingStateLoss();
            ViewFindUtils.setVisible(this, R.id.blank_activity, false);

            Intent intent = new Intent("com.taobao.open.intent.action.GETWAY");
            // The app key is the decrypted alimama_auth_app_key preference, with a built-in
            // fallback when it is absent.
            intent.setData(Uri.parse("tbopen://m.taobao.com/getway/oauth?pluginName=taobao.oauth.code.create&apkSign=&sign=&appkey=" + PreferencesUtils.getDecrypt(this, "alimama_auth_app_key", "YOUR_TAOBAO_AUTH_APP_KEY")));
            startActivityForResult(intent, REQUEST_ACTION_GETWAY);
            return;
        }
        setContentView(R.layout.blank_activity);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity,
                new AliMamaLoginFragment().put("themeColor", themeColor).put("url", "https://partner-site.example/daogou/partnerTaobaoAuth")).commitNowAllowingStateLoss();
    }
}
