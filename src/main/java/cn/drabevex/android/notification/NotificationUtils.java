/*
 * Reads and writes notification state for the app: the unread count lives in preferences, and the
 * last read time is looked up in the server cookie first.
 */
package cn.drabevex.android.notification;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.PreferencesUtils;

public class NotificationUtils {
    public static String getLastReadTime(Context context){
        // The cookie is looked up for the server URL stored in EasyPreferences.
        String cookieId = EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(context), "notification_last_read_time");
        // When the cookie is missing or empty, the stored preference is used instead, and an empty
        // string is returned if neither is set.
        if(TextUtils.isEmpty(cookieId)){
            cookieId = PreferencesUtils.get(context, "notification_last_read_time", "");
        }
        return cookieId;
    }

    public static int getUnReadQty(Context context){
        // Returns 0 until setUnReadQty has stored a count.
        return PreferencesUtils.get(context, "notification_un_read_qty", 0);
    }

    public static void setUnReadQty(Context context, int qty){
        PreferencesUtils.set(context, "notification_un_read_qty", qty);
    }
}
