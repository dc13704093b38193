package cn.drabevex.bijia;

import android.app.Application;

import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;

/**
 * The app's start: logging, analytics and push registration, which no screen starts.
 */
public class BiJiaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.init();
        AppAgentUtils.initAppAgent(this);
        PushAgentUtils.registerPushAgent(this);
        PushAgentUtils.registerBrand(this);
    }
}
