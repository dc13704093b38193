package cn.drabevex.android.notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalviria.easyandroid.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.BackendStandIn;

/** J18 the unread notification count the main screen fetches and stores; nothing in the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @Test
    public void mainScreenStoresUnreadSinceLastRead() {
        BackendStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.set(app, "show_notification_info", "1");
        PreferencesUtils.set(app, "notification_last_read_time", "" + (System.currentTimeMillis() / 1000 - 48 * 3600));
        NotificationUtils.setUnReadQty(app, -1);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRunner.runUntil(() -> NotificationUtils.getUnReadQty(app) >= 0, 5000);
        assertEquals(2, NotificationUtils.getUnReadQty(app));
    }
}
