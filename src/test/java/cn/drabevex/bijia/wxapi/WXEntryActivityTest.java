/*
 * Checks that the WeChat callback activity resolves at the package's wxapi path, where WeChat
 * starts it. It must be exported so another app can reach it, and it must close itself once
 * created.
 */
package cn.drabevex.bijia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat calls back the app's package at .wxapi.WXEntryActivity, from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatCallbackIsAnsweredAndClosed() {
        Intent intent = new Intent().setClassName("cn.drabevex.bijia", "cn.drabevex.bijia.wxapi.WXEntryActivity");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertTrue(info.activityInfo.exported);

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertEquals(WXEntryActivity.class, entry.getClass());
        // The activity is already finishing when setup returns, so no screen stays up after it
        // handles the callback.
        assertTrue(entry.isFinishing());
    }
}
