/*
 * Defines the integer status codes found in server responses and checkCode, which handles the few
 * that need app-wide action. checkCode reads "code" and "message" from a response object. A
 * too-low version starts a download of the URL held in "data", a missing or expired login opens
 * the login screen with the message as tips, and an unbound phone with parsable user data opens
 * the phone-binding page. Each handled case returns false; every other code, and a null or
 * destroyed activity, returns true so the caller processes the response itself.
 */
package cn.drabevex.android.util;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

/**
 * 描述：事件回调状态码
 */
public class EventCodeUtils {

    public static final int CODE_SUCCESS = 0;   //请求成功
    public static final int CODE_EXCEPTION = -2; //请求发生异常
    public static final int CODE_ERROR = -1; //请求失败 错误信息是message

    //表示系统错误
    public static final int CODE_ERROR_SYSTEM = 10000; //请求失败，意外错误
    public static final int CODE_ERROR_SYSTEM_VERSION_TOO_LOW = 10001; //此版本过低，提示强制更新
    public static final int CODE_ERROR_SYSTEM_VERSION_TOO_HIGH = 10002; //此版本过高

    //表示权限错误
    public static final int CODE_ERROR_PERMISSION = 11000; //请求失败，权限错误
    public static final int CODE_ERROR_PERMISSION_NO_LOGIN = 11001; //请求失败，权限错误,未登录
    public static final int CODE_ERROR_PERMISSION_LOGIN_OUT_OF_DATE = 11002; //请求失败，权限错误,登录信息过期
    public static final int CODE_ERROR_PERMISSION_NO_BIND_PHONE = 11003; //请求失败，权限错误,未绑定手机号

    //表示数据库错误
    public static final int CODE_ERROR_DATABASE = 12000; //请求失败，数据库操作错误

    //表示非法请求，客户端错误
    public static final int CODE_ERROR_PARAM = 40000; //请求失败，请求参数非法
    public static final int CODE_EMPTY_PARAM = 41000; //请求失败，请求参数存在空值
    public static final int CODE_NO_PARAM = 42000; //请求失败，请求参数缺失
    public static final int CODE_OVER_LIMIT = 43000; //请求失败，超过请求的次数限制
    public static final int CODE_CONTENT_NOT_EXIST = 44000; //请求失败，内容不存在

    /**
     * 处理返回的公共code
     * @return 未被处理时返回true
     */
    public static boolean checkCode(EasyActivity activity, JsonObject jsonObj) {
        String message = GsonUtils.get(jsonObj, "message", "");
        // A missing code reads as -1, the same as CODE_ERROR, so such a response is passed back to
        // the caller as an ordinary failure.
        int code = GsonUtils.get(jsonObj, "code", -1);
        if(CODE_ERROR_SYSTEM_VERSION_TOO_LOW == code && activity != null && !ActivityUtils.isDestroyed(activity)) {
            ToastUtils.show(activity, message);
            // Here "data" must hold the download URL as a string; 20051 is the same request code
            // used for the login launch.
            EasyTypeAction.startAction(activity, "", "download", jsonObj.get("data").getAsString(), "", 20051);
            return false;
        }
        if((CODE_ERROR_PERMISSION_NO_LOGIN == code || CODE_ERROR_PERMISSION_LOGIN_OUT_OF_DATE == code) && activity != null && !ActivityUtils.isDestroyed(activity)) {
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips="+message, 20051);
            return false;
        }
        if(CODE_ERROR_PERMISSION_NO_BIND_PHONE == code && activity != null && !ActivityUtils.isDestroyed(activity)) {
            // "data" is parsed as the app's user class; if that gives null, the code falls through
            // and returns true.
            UserBase userBase = GsonUtils.fromJson(jsonObj.get("data"), UserBaseUtils.getUserClass(activity));
            if(userBase != null) {
                String title = activity.getString(R.string.user_info_phone_bind);
                EasyTypeAction.startAction(activity, title, "url", EasyHttp.getUrl(activity, activity.getString(R.string.url_login_phone_bind)).toString(), "", 20053);
                return false;
            }
        }
        return true;
    }
}
