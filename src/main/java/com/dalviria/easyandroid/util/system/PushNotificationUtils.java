/*
 * Builds and posts a notification through a fluent builder: with makes a fresh instance and the
 * setters store fields. send makes sure the channel exists on Android 8.0 and later, builds a
 * NotificationCompat notification from the fields and posts it. Every notification uses the same
 * id, so the tag alone tells them apart. A repeat send with the same tag replaces the earlier
 * notification, and cancel removes it. Static helpers report whether notifications are allowed and
 * hand out increasing PendingIntent request codes.
 */
package com.dalviria.easyandroid.util.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalviria.easyandroid.util.PreferencesUtils;

/**
 * 通知栏消息
 * 同一个 tag 的通知会被新的通知替换，渠道不存在时自动创建，默认渠道ID为包名
 */
public class PushNotificationUtils {

    /**
     * Shared by send and cancel. Together with the tag it identifies a notification, so all sends
     * with a null tag share one slot.
     */
    private static final int NOTIFICATION_ID = 10001;

    private final Context context;
    private String tag;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private int progressMax;
    private int progress;
    private PendingIntent contentIntent;
    private NotificationCompat.Action[] actions;
    private String channelId;
    private Bitmap largeIcon;

    private PushNotificationUtils(Context context) {
        this.context = context;
    }

    public static PushNotificationUtils with(Context context) {
        return new PushNotificationUtils(context);
    }

    public PushNotificationUtils tag(String tag) {
        this.tag = tag;
        return this;
    }

    public PushNotificationUtils contentTitle(CharSequence contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public PushNotificationUtils contentText(CharSequence contentText) {
        this.contentText = contentText;
        return this;
    }

    public PushNotificationUtils progress(int max, int progress) {
        this.progressMax = max;
        this.progress = progress;
        return this;
    }

    public PushNotificationUtils contentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public PushNotificationUtils actions(NotificationCompat.Action... actions) {
        this.actions = actions;
        return this;
    }

    public PushNotificationUtils channelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public PushNotificationUtils largeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    /**
     * 发送通知
     */
    public void send() {
        // A null or empty channelId falls back to the package name, which also becomes the id of
        // any channel created below.
        String channel = TextUtils.isEmpty(channelId) ? context.getPackageName() : channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channel) == null) {
                // Created only when missing, named after the app label with default importance; an
                // existing channel is left as it is.
                manager.createNotificationChannel(new NotificationChannel(channel,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // The app icon serves as the small icon. setOnlyAlertOnce keeps re-sends under the same
        // tag, such as progress updates, from alerting again, and setAutoCancel removes the
        // notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // A determinate progress bar appears only when max is above 0; progress(0, x) leaves it
        // out.
        if (progressMax > 0) {
            builder.setProgress(progressMax, progress, false);
        }
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }
        NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, builder.build());
    }

    /**
     * 取消 tag 对应的通知
     */
    public static void cancel(Context context, String tag) {
        NotificationManagerCompat.from(context).cancel(tag, NOTIFICATION_ID);
    }

    /**
     * 通知是否开启，channelId 不为空时同时检查该渠道(8.0以上)
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (!TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            // A channel that does not exist counts as enabled; only a channel at IMPORTANCE_NONE
            // returns false.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * 每次调用返回新的 PendingIntent 请求码，保证各通知的 PendingIntent 互不覆盖
     */
    public static synchronized int getPendingIntentRequestCode(Context context) {
        // Reads the counter under this key with default 0, adds one and writes it back, so the
        // first call returns 1. synchronized stops two threads in this process from getting the
        // same code.
        int code = PreferencesUtils.get(context, "push_notification_request_code", 0) + 1;
        PreferencesUtils.set(context, "push_notification_request_code", code);
        return code;
    }
}
