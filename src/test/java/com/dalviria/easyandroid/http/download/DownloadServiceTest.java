/*
 * Downloads two files through DownloadService and checks that each finished notification opens its
 * own file. For each URL the test starts the download intent and opens, through AppRunner, the
 * screen it launched. It then builds the service from the next started-service intent and runs
 * startCommand. Afterwards it polls the notification manager until two notifications carry a
 * content intent, and checks each saved intent's title, type and file path.
 */
package com.dalviria.easyandroid.http.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.drabevex.bijia.AppRunner;
import cn.drabevex.stub.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void eachDownloadFromTheServerKeepsItsOwnOpenAction() {
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn.start();
        // Every permission in AppRunner.PERMISSIONS is granted up front, before any download
        // starts.
        shadowOf(app).grantPermissions(AppRunner.PERMISSIONS);
        String[] names = {"dl-first.png", "dl-second.png"};
        for (String name : names) {
            DownloadService.newDownloadIntent().url("https://api.shopping-guide.example/img/" + name).autoOpen(false).start(app);
            AppRunner.open(shadowOf(app).getNextStartedActivity());
            Intent service = shadowOf(app).getNextStartedService();
            // startCommand passes flags 0 and start id 1 to onStartCommand on a fresh service
            // built from the recorded intent.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> opens = new ArrayList<>();
        AppRunner.runUntil(() -> {
            opens.clear();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (n.contentIntent != null) {
                    opens.add(shadowOf(n.contentIntent).getSavedIntent());
                }
            }
            // The list is rebuilt on each poll, so it counts only the notifications present at
            // that moment. Polling stops once two of them have an open intent, or when the 15000
            // limit passes.
            return opens.size() == 2;
        }, 15000);
        assertEquals(2, opens.size());
        for (Intent open : opens) {
            String title = open.getStringExtra("title");
            assertEquals("file", open.getStringExtra("type"));
            // action is the path of the downloaded file and ends in its title, and the file must
            // not be empty. The final check on titles shows the two notifications do not share one
            // intent.
            assertTrue(open.getStringExtra("action").endsWith(File.separator + title));
            assertTrue(new File(open.getStringExtra("action")).length() > 0);
        }
        assertTrue(!opens.get(0).getStringExtra("title").equals(opens.get(1).getStringExtra("title")));
    }
}
