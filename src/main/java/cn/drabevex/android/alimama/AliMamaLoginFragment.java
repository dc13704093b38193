/*
 * Catches the web page's call to the partner-application endpoint and pulls the authorization code
 * out of its query string. The code is fed through onActivityResult under request code 59995, so
 * one path submits it with AliMamaHttpClient.applyPartnerByCode. The server's reply is shown as a
 * toast and sets the host activity's result before the activity closes.
 */
package cn.drabevex.android.alimama;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.ToastUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AliMamaLoginFragment extends EasyWebFragment {

    /**
     * Registers "openClient" with the value "0" through the inherited put when the fragment is
     * constructed, before any page loads.
     */
    public AliMamaLoginFragment() {
        put("openClient", "0");
    }

    @Override
    public boolean onEasyWebCalled(WebView view, String url) {
        // Until hasInit() is true, every URL, including this endpoint, goes to the default
        // handling below.
        if(hasInit() && url.contains("/api/daogouPartner/applyPartnerByCode")){
            ArrayMap<String, String> map;
            // A URL with no '?' has no query, so the empty map fails the code check and the URL
            // falls through to super. For example, "...applyPartnerByCode?code=abc" yields the
            // code "abc".
            if(!url.contains("?")){
                map = new ArrayMap<>();
            }else{
                map = ArgsParseUtils.parseArgs(url.substring(url.indexOf("?")+1));
            }
            if(map.containsKey("code")){
                // hand the authorization code over as if returned from an activity
                onActivityResult(59995, Activity.RESULT_OK, new Intent().putExtra("result", map.get("code")));

                // Returning true marks the URL as handled, so the base class does not process it
                // too.
                return true;
            }
        }

        return super.onEasyWebCalled(view, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for this request code; only the presence of the "result" extra
        // decides what happens.
        if(requestCode == 59995){
            if (data != null && data.hasExtra("result")) {
                AliMamaHttpClient.applyPartnerByCode(activity, data.getStringExtra("result"), new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent event) throws Throwable {
                        ToastUtils.show(activity, event.message);
                        // Any nonzero code ends the activity as cancelled; both outcomes close
                        // with the same fade animations.
                        if(event.code == 0){
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
                        }else{
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
                        }
                    }
                });
            } else {
                // With no code, the activity closes without setting a result and without sending a
                // request.
                activity.finish();
            }
            return;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
