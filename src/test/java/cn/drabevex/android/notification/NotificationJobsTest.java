package cn.drabevex.android.notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalviria.easyandroid.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.bijia.AppRunner;

/** The unread notification count the main screen fetches, as the served config asks, and stores; nothing in the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @Test
    public void mainScreenStoresUnreadSinceLastRead() {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.set(app, "notification_last_read_time", "" + (System.currentTimeMillis() / 1000 - 48 * 3600));
        NotificationUtils.setUnReadQty(app, -1);
        AppRunner.launchToMain();
        AppRunner.runUntil(() -> NotificationUtils.getUnReadQty(app) >= 0, 5000);
        assertEquals(2, NotificationUtils.getUnReadQty(app));
    }
}
