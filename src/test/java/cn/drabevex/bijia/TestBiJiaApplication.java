package cn.drabevex.bijia;

import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;

/**
 * The app as each test starts it. Robolectric keeps static fields across the tests of one JVM, and its clock starts
 * over each test, so the last accepted tap of an earlier test could drop the first tap of the next one; a fresh
 * process starts with no tap recorded, and with no cache folder kept from an earlier test's file system.
 */
public class TestBiJiaApplication extends BiJiaApplication {

    @Override
    public void onCreate() {
        ClickUtils.lastClickTime = 0;
        CacheUtils.setCacheDir(this, "");
        super.onCreate();
    }
}
