/*
 * Feeds Umeng push messages through the PushAgent handlers and PushAgentUtils, then inspects what
 * Robolectric recorded. Each message's custom body is a query-style string of type, action and
 * options. A received message must post a notification, found by its title, whose content intent
 * opens the matching screen with the options as extras. A clicked custom action must start the
 * named class with its other keys as extras. Messages with no type, or a download while on a
 * mobile network, must start nothing.
 */
package com.dalviria.easyandroid.util.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalviria.easyandroid.EasyTypeActionActivity;
import com.dalviria.easyandroid.EasyWebActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAgentUtilsTest {

    /**
     * Wraps the string as body.custom in the JSON a UMessage is built from; the string is inserted
     * without escaping, so it must hold no quotes.
     */
    private static UMessage message(String custom) throws Exception {
        return new UMessage("{\"body\":{\"custom\":\"" + custom + "\"}}");
    }

    @Test
    public void aPushedMessagePostsANotificationThatOpensTheWebPageWithItsOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The message's showTitleBar=0 and showBottomBar=1 must arrive on the click intent as the
        // strings "0" and "1", next to the url.
        String url = "https://api.shopping-guide.example/help/pushPage";
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app,
                message("type=url&action=" + url + "&title=Push&pushTitle=今日特价&pushMessage=点开看看&showTitleBar=0&showBottomBar=1"));
        Intent click = shadowOf(notification(app, "今日特价").contentIntent).getSavedIntent();
        assertEquals(EasyWebActivity.class.getName(), click.getComponent().getClassName());
        assertEquals(url, click.getStringExtra("url"));
        assertEquals("0", click.getStringExtra("showTitleBar"));
        assertEquals("1", click.getStringExtra("showBottomBar"));

        // A push for an app that is not installed is still shown, and a tap goes through the type action.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app,
                message("type=app&action=com.example.shop&pushTitle=新品上架&pushMessage=去看看"));
        // The type=app message names a package that is not installed, yet its notification must
        // still route the tap through EasyTypeActionActivity.
        click = shadowOf(notification(app, "新品上架").contentIntent).getSavedIntent();
        assertEquals(EasyTypeActionActivity.class.getName(), click.getComponent().getClassName());
    }

    /**
     * Polls the notification manager for up to 5000 ms, because posting can happen after the
     * handler returns. The one-element array lets the lambda pass the match out, and when several
     * titles match, the last one listed wins.
     */
    private static Notification notification(Application app, String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        AppRunner.runUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        }, 5000);
        assertNotNull(shown[0]);
        return shown[0];
    }

    @Test
    public void aClickedCustomActionOpensItsClassWithTheOtherKeysAsExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app,
                message("type=class&action=com.dalviria.easyandroid.ui.EasyIntroActivity&from=push"));
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that was found; calling
        // getNextStartedActivity again would pop the next one instead.
        AppRunner.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        assertEquals("com.dalviria.easyandroid.ui.EasyIntroActivity", started[0].getComponent().getClassName());
        assertEquals("push", started[0].getStringExtra("from"));
    }

    @Test
    public void messagesWithoutATypeOrADownloadOffWifiAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network TYPE_MOBILE, so the download message arrives off Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // This message has no type key; the next one is a download on mobile data.
        PushAgentUtils.dealWithCustom(app, "action=com.dalviria.easyandroid.ui.EasyIntroActivity");
        PushAgentUtils.dealWithCustom(app, "type=download&action=https://api.shopping-guide.example/img/push.png");
        // Gives any posted work 500 ms before checking that neither an activity nor a service was
        // started.
        AppRunner.run(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
