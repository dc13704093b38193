/*
 * Keeps the signed-in user in three places that must agree: a static in-memory cache, an encrypted
 * preference holding the user as JSON, and the "token" cookie for the server URL. getCurUser
 * treats a non-empty token cookie as the gate: without it all state is cleared, and with it the
 * cache is used or rebuilt from the preference. setCurUser and clearCurUser write these places,
 * and parseUserLogin turns a server response into a UserLoginEvent while updating the stored user.
 * Also reads login-type switches from config and keeps a capped, newest-last list of input ids in
 * preferences.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.util.EventCodeUtils;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserBaseUtils {

    /**
     * Set by setCurUser and getCurUser, emptied by clearCurUser. Once set, it is returned as long
     * as the token cookie is non-empty, without re-reading the preference.
     */
    private static UserBase CUR_USER = null;

    public static UserBase getCurUser(Context context) {
        return getCurUser(context, true);
    }

    public static UserBase getCurUser(Context context, boolean startIntent) {
        // An empty token cookie means signed out, so any cached or stored user is cleared as well.
        if (!TextUtils.isEmpty(EasyHttpCookie.getCookie(EasyPreferences.getServerUrl(context), "token"))) {
            if (CUR_USER != null) {
                return CUR_USER;
            }
            String user = PreferencesUtils.getDecrypt(context, "sp_cur_user", "");
            if (!TextUtils.isEmpty(user)) {
                try {
                    UserBase curUser = GsonUtils.fromJson(user, getUserClass(context));
                    // A stored user counts only with a non-empty token and userId. Otherwise, or
                    // when parsing throws, control falls through to the null return.
                    if (curUser != null && !TextUtils.isEmpty(curUser.getToken()) && !TextUtils.isEmpty(curUser.getUserId())) {
                        CUR_USER = curUser;
                        return curUser;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            clearCurUser(context);
        }
        // When asked, launches the login class with a login-first tip and request code 20051; null
        // is returned either way.
        if (startIntent) {
            EasyTypeAction.startAction(context, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips=" + context.getString(R.string.tips_login_first), 20051);
        }
        return null;
    }

    public static void setCurUser(Context context, UserBase user) {
        // A user without a token is ignored entirely. CUR_USER is set before the writes, which
        // share one try, so if one write throws, the later ones are skipped and only logged.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            CUR_USER = user;
            try {
                PreferencesUtils.set(context, "umeng_push_alias", "" + user.getUserId());
                PreferencesUtils.setEncrypt(context, "sp_cur_user", GsonUtils.toJson(user));
                EasyHttpCookie.setCookie(context, EasyPreferences.getServerUrl(context), "token", "" + user.getToken());
                EasyHttpCookie.setCookie(context, EasyPreferences.getServerUrl(context), "userId", "" + user.getUserId());
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * Only the token cookie is blanked, which is the value getCurUser checks; the userId cookie is
     * left as it was.
     */
    public static void clearCurUser(Context context) {
        CUR_USER = null;
        PreferencesUtils.set(context, "umeng_push_alias", "");
        PreferencesUtils.setEncrypt(context, "sp_cur_user", "");
        EasyHttpCookie.setCookie(context, EasyPreferences.getServerUrl(context), "token", "");
    }

    public static boolean hasMasterId(Context context) {
        UserBase curUser = getCurUser(context, false);
        // A master id counts only when it is non-empty and not "0".
        return curUser != null && !TextUtils.isEmpty(curUser.getMasterId()) && !TextUtils.equals("" + curUser.getMasterId(), "0");
    }

    public static boolean isMineItem(Context context, String userId) {
        UserBase user = getCurUser(context, false);
        // An empty or "0" userId is never treated as the user's own, even if it matches.
        return !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0") && user != null && TextUtils.equals(user.getUserId(), userId);
    }

    public static boolean isLoginTypeQQWebEnable(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_qq_web"), "1");
    }

    public static boolean isLoginTypeQQEnable(Context context) {
        // Needs both the config flag "1" and a passing app-id check for the platform; the other
        // social switches below follow the same rule.
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_qq"), "1") && SocialUtils.checkPlatFormAppId(context, SHARE_MEDIA.QQ);
    }

    public static boolean isLoginTypeWeixinEnable(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_weixin"), "1") && SocialUtils.checkPlatFormAppId(context, SHARE_MEDIA.WEIXIN);
    }

    public static boolean isLoginTypeSinaEnable(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_sina"), "1") && SocialUtils.checkPlatFormAppId(context, SHARE_MEDIA.SINA);
    }

    public static boolean isLoginTypeFacebookEnable(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_facebook"), "1") && SocialUtils.checkPlatFormAppId(context, SHARE_MEDIA.FACEBOOK);
    }

    public static boolean isLoginTypeTwitterEnable(Context context) {
        return TextUtils.equals(ConfigUtils.getConfig(context, "login_type_twitter"), "1") && SocialUtils.checkPlatFormAppId(context, SHARE_MEDIA.TWITTER);
    }

    /**
     * The UserBase name goes through exchangeClassName, and the result is loaded by reflection. If
     * that class cannot be found, UserBase.class is used.
     */
    public static Class<? extends UserBase> getUserClass(Context context) {
        Class<? extends UserBase> userClass = UserBase.class;
        try {
            userClass = (Class<? extends UserBase>) Class.forName(EasyTypeAction.exchangeClassName(context, "cn.drabevex.android.user.UserBase"));
        } catch (ClassNotFoundException e) {
            LogUtils.e(e, e.getMessage());
        }
        return userClass;
    }

    /**
     * Stored as "id;id;...;", oldest first, with the new id last. An id already present is removed
     * first, so adding it again moves it to the end. For example, stored "a;b;c;" plus "b" becomes
     * ";a;c;", then "a;c;", and is saved as "a;c;b;".
     */
    public static void inputIdAdd(Context context, String inputId) {
        String inputIdList = PreferencesUtils.get(context, "sp_input_id_list", "");
        // An empty store splits to one empty item, so the first save is ";x;". The next call turns
        // that into "x;;", and split then drops the trailing empties, leaving ["x"].
        if (inputIdList.startsWith(";")) {
            inputIdList = inputIdList.substring(1) + ";";
        }
        if ((";" + inputIdList).contains(";" + inputId + ";")) {
            inputIdList = (";" + inputIdList).replace(";" + inputId + ";", ";").substring(1);
        }

        // split drops trailing empty strings, so "a;c;" yields two items, not three.
        String[] inputIdArray = inputIdList.split(";");

        // At most 99 earlier ids are kept, the last 99 in stored order, plus the new one, so 100
        // in all.
        if (inputIdArray != null && inputIdArray.length > 99) {
            inputIdArray = Arrays.copyOfRange(inputIdArray, inputIdArray.length - 99, inputIdArray.length);
        }

        StringBuilder inputIdNewList = new StringBuilder();
        for (String item : inputIdArray) {
            inputIdNewList.append(item).append(";");
        }
        inputIdNewList.append(inputId).append(";");

        PreferencesUtils.set(context, "sp_input_id_list", inputIdNewList.toString());
    }

    /**
     * Returns null rather than an empty array when no ids are stored.
     */
    public static String[] inputIdArray(Context context) {
        List<String> inputIdList = inputIdList(context);
        if (inputIdList != null && inputIdList.size() > 0) {
            String[] inputIdArray = new String[inputIdList.size()];
            inputIdList.toArray(inputIdArray);
            return inputIdArray;
        }
        return null;
    }

    public static List<String> inputIdList(Context context) {
        List<String> inputIdArray = new ArrayList<>();
        String inputIdList = PreferencesUtils.get(context, "sp_input_id_list", "");
        // Empty items are skipped, such as the leading one left by the first save.
        if (!TextUtils.isEmpty(inputIdList)) {
            String[] inputIdList_arr = inputIdList.split(";");
            for (String input : inputIdList_arr) {
                if (!TextUtils.isEmpty(input)) {
                    inputIdArray.add(input);
                }
            }
        }
        return inputIdArray;
    }

    /**
     * Never returns null. Code 0 with a "data" object stores and returns the parsed user. When
     * checkCode is true and EventCodeUtils rejects the response, an event without a user is
     * returned and nothing is cleared. Code -2 with a cached user returns that user under code 0.
     * Any other non-zero code clears the stored user. Code 0 without usable data, or a null obj,
     * gives a code -1 event and leaves the stored user alone.
     */
    public static UserBaseHttpClient.UserLoginEvent parseUserLogin(EasyActivity activity, JsonObject obj, String type, boolean checkCode) {
        if (obj != null) {
            String message = GsonUtils.get(obj, "message", "");
            // A missing code defaults to -1, which counts as non-zero below and clears the stored
            // user.
            int code = GsonUtils.get(obj, "code", -1);
            if (code == 0 && GsonUtils.hasJsonObject(obj, "data")) {
                UserBase user = GsonUtils.fromJson(obj.get("data"), getUserClass(activity));
                if (user != null) {
                    UserBaseUtils.setCurUser(activity, user);
                    return new UserBaseHttpClient.UserLoginEvent(code, message, type, user);
                }
            }
            if (checkCode && !EventCodeUtils.checkCode(activity, obj)) {
                return new UserBaseHttpClient.UserLoginEvent(code, message, type, null);
            }
            if (-2 == code) {
                UserBase curUser = getCurUser(activity, false);
                if (curUser != null) {
                    return new UserBaseHttpClient.UserLoginEvent(0, "", type, curUser);
                }
            }
            if (code != 0) {
                clearCurUser(activity);
                return new UserBaseHttpClient.UserLoginEvent(code, message, type, null);
            }
        }
        return new UserBaseHttpClient.UserLoginEvent(-1, "", type, null);
    }
}
