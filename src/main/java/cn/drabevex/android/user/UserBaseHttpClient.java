/*
 * Builds form-parameter maps and posts them to the user account endpoints: logout, password login,
 * social login, token login, profile update, fetching one user, and a two-step avatar change
 * through OSS. Every call except userGet starts from getDeviceParams, which adds channel, tracking
 * and device fields to the activity's parsed args. Each call then adds the userPackage string
 * resource and posts to a URL read from string resources. The login and logout calls subscribe the
 * caller's consumer directly, and on error they dismiss the current loading dialog and show a
 * toast. userUpdate and userGet return the request unsent, while userUpdateAvatarV2 runs its
 * blocking steps on the io scheduler and reports every outcome as a JSON object with a code field.
 */
package cn.drabevex.android.user;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.android.oss.OssUploadUrl;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.encryption.MD5Utils;
import com.dalviria.easyandroid.util.system.DeviceUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.TrackUserNameUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * Holds only static methods and one nested event type, so no state is carried between calls.
 */
public class UserBaseHttpClient {

    /**
     * 退出登录
     */
    public static void userLogout(EasyActivity activity, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> paramMap = getDeviceParams(activity);
        // Each value is prefixed with an empty string, so a null argument is sent as the text
        // "null" rather than throwing; the same pattern runs through the class.
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_logout))
                .params(paramMap)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {

                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors never reach the caller's consumer: this handler closes the
                        // current loading dialog and shows the throwable's message as a toast
                        // instead.
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 账号 + 密码登录
     */
    public static void userLogin(EasyActivity activity, String act, String pwd, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> paramMap = getDeviceParams(activity);
        // act and pwd go into the form as given, next to the device fields, so they share one map
        // with them.
        paramMap.put("act", "" + act);
        paramMap.put("pwd", "" + pwd);
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_login))
                .params(paramMap)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {

                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 授权登录(微信登录等)
     */
    public static void socialLogin(EasyActivity activity, String accessToken, String refreshToken,
                            String openid, String unionid, String key, String type, String nickName,
                            String avatar, String gender, String province, String city, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> paramMap = getDeviceParams(activity);
        // The social profile fields are copied one to one into the form; a missing value arrives
        // at the server as "null".
        paramMap.put("accessToken", "" + accessToken);
        paramMap.put("refreshToken", "" + refreshToken);
        paramMap.put("openid", "" + openid);
        paramMap.put("unionid", "" + unionid);
        paramMap.put("key", "" + key);
        paramMap.put("type", "" + type);
        paramMap.put("nickName", "" + nickName);
        paramMap.put("avatar", "" + avatar);
        paramMap.put("gender", "" + gender);
        paramMap.put("province", "" + province);
        paramMap.put("city", "" + city);
        // 基于当前时间戳的加密参数
        paramMap.put("l", "" + EasyJinUtils.aesEncrypt("" + System.currentTimeMillis()));
        // b runs the MD5 of the timestamp text through the same aesEncrypt step used for l, and
        // token on the next line is that MD5 without encryption; each of the three reads the clock
        // separately.
        paramMap.put("b", "" + EasyJinUtils.aesEncrypt(MD5Utils.md5("" + System.currentTimeMillis())));
        paramMap.put("token", MD5Utils.md5("" + System.currentTimeMillis()));
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_social_login))
                .params(paramMap)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {

                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * TOKEN登录
     */
    public static void tokenLogin(EasyActivity activity) {
        // The default handler passes the response to UserBaseUtils.parseUserLogin tagged with
        // FLAG_TOKEN, so it is processed as a token login.
        tokenLogin(activity, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                UserBaseUtils.parseUserLogin(activity, jsonObject, UserLoginEvent.FLAG_TOKEN, false);
            }
        });
    }
    /**
     * Same request shape as userLogout but posted to the token-login URL; the caller's consumer
     * receives the raw JSON response.
     */
    public static void tokenLogin(EasyActivity activity, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> paramMap = getDeviceParams(activity);
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_token_login))
                .params(paramMap)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {

                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 用户信息修改
     */
    public static EasyHttpPost userUpdate(EasyActivity activity, String name, String value) {
        ArrayMap<String, String> paramMap = getDeviceParams(activity);
        // The name argument becomes the form key itself, so one call changes one field. For
        // example, userUpdate(a, "nickName", "Tom") sends nickName=Tom plus the device fields. A
        // name equal to an existing key such as channel replaces that value, because ArrayMap.put
        // overwrites.
        paramMap.put("" + name, "" + value);
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        // Nothing is sent here; the request only runs once the caller executes or observes the
        // returned EasyHttpPost.
        return EasyHttp.post(activity).url(activity.getString(R.string.api_user_update))
                .params(paramMap);
    }

    /**
     * 上传头像至OSS，再修改头像接口
     */
    public static Disposable userUpdateAvatarV2(EasyActivity activity, String localFile, Consumer<JsonObject> consumer) {
        // Three blocking requests run in order inside create: get an upload URL for the local
        // file, upload the file to that URL, then post the resulting file URL to the avatar
        // endpoint. subscribeOn(io) keeps them off the main thread, and observeOn delivers the
        // result back on it.
        return Observable.create(new ObservableOnSubscribe<JsonObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<JsonObject> emitter) throws Throwable {
                EasyObjectEvent<OssUploadUrl> objectEvent = OssHttpClient.authUploadUrl(activity, "avatar", localFile).executeToEasyObject(OssUploadUrl.class);
                if(objectEvent != null) {
                    // A code of 0 means the upload-URL step succeeded. Any other code is forwarded
                    // as code -1 together with the server's message.
                    if(objectEvent.code == 0) {
                        // 阻塞上传文件
                        String uploadResult = OssHttpClient.authUploadFile(activity, objectEvent.data.getUploadUrl(), localFile).executeToString();
                        // Only a non-empty reply that contains "Error" counts as a failed upload.
                        // An empty or null reply is treated as success, and the flow goes on to
                        // the avatar post.
                        if(!TextUtils.isEmpty(uploadResult) && uploadResult.contains("Error")) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("code", -1);
                            jsonObject.addProperty("message", "上传失败");
                            emitter.onNext(jsonObject);
                            return;
                        }
                        //初始化参数
                        ArrayMap<String, String> paramMap = getDeviceParams(activity);
                        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
                        // The avatar sent to the server is the fileUrl returned by the first step,
                        // not the local path.
                        paramMap.put("avatar", "" + objectEvent.data.getFileUrl());

                        //上传头像
                        JsonObject JsonObject = EasyHttp.post(activity).url(activity.getString(R.string.api_user_upload_avatar_v2))
                                .params(paramMap)
                                .executeToJson();
                        // If the avatar post returns null, control falls through to the generic
                        // "请求失败" object below.
                        if(JsonObject != null) {
                            emitter.onNext(JsonObject);
                            return;
                        }
                    } else {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", -1);
                        jsonObject.addProperty("message", objectEvent.message);
                        emitter.onNext(jsonObject);
                        return;
                    }
                }
                // Reached when the upload-URL request returns null or when the avatar post returns
                // null.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", -1);
                jsonObject.addProperty("message", "请求失败");
                emitter.onNext(jsonObject);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Any exception thrown in the steps above is turned into the same code -1
                        // shape and passed to the same consumer, so callers need only one handler
                        // that checks code.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", -1);
                        jsonObject.addProperty("message", throwable.getMessage());
                        consumer.accept(jsonObject);
                    }
                });
    }

    /**
     * 获取单个用户信息
     */
    public static EasyHttpPost userGet(EasyActivity activity, String uid) {
        // Unlike the other calls, this one starts from the parsed args alone and adds none of the
        // device fields.
        ArrayMap<String, String> paramMap = ArgsParseUtils.parseArgs(activity);
        paramMap.put("uid", "" + uid);
        paramMap.put("userPackage", "" + activity.getString(R.string.user_package));
        return EasyHttp.post(activity).url(activity.getString(R.string.api_user_get))
                .params(paramMap);
    }

    /**
     * 获取设备参数
     */
    public static ArrayMap<String, String> getDeviceParams(EasyActivity activity) {
        //初始化参数
        ArrayMap<String, String> paramMap = ArgsParseUtils.parseArgs(activity);
        // channel comes from the UMENG_CHANNEL meta-data entry of the app's manifest.
        paramMap.put("channel", "" + PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL"));
        // trackUserName is looked up with this app's own package name.
        paramMap.put("trackUserName", "" + TrackUserNameUtils.readTrackUserName(activity, activity.getPackageName()));

        paramMap.put("imsi", "" + DeviceUtils.getSubscriberId(activity));
        paramMap.put("macAddress", "" + DeviceUtils.getMacAddress(activity));
        paramMap.put("deviceId", "" + DeviceUtils.getDeviceId(activity));
        paramMap.put("deviceAdnroidId", "" + DeviceUtils.getAndroidId(activity));
        paramMap.put("deviceRelease", "" + Build.VERSION.RELEASE);
        paramMap.put("deviceDisplay", "" + Build.DISPLAY);
        paramMap.put("deviceModel", "" + Build.MODEL);
        paramMap.put("deviceBrand", "" + Build.BRAND);
        // deviceSN is read from the ro.serialno property only when the lowercased brand contains
        // the literal checked here; every other brand sends an empty string. For example, a brand
        // of "Pixel" lowercases to "pixel", fails the check and sends "". This value has no ""
        // prefix, so the lookup's return value is stored as is.
        paramMap.put("deviceSN", Build.BRAND.toLowerCase(Locale.getDefault()).contains("meizu") ? DeviceUtils.getAndroidOsSystemProperties("ro.serialno") : "");
        // The push device token is fetched through the application context rather than the
        // activity.
        paramMap.put("deviceToken", "" + PushAgentUtils.getDeviceToken(activity.getApplicationContext()));
        return paramMap;
    }

    /**
     * Carries one login outcome: the server's code and message, the flag telling which login path
     * produced it (tokenLogin supplies FLAG_TOKEN), and the parsed user.
     */
    public static class UserLoginEvent {
        public static final String FLAG_ACCOUNT = "ACCOUNT";
        public static final String FLAG_WEIXIN = "WEIXIN";
        public static final String FLAG_QQ = "QQ";
        public static final String FLAG_SINA = "SINA";
        public static final String FLAG_TOKEN = "TOKEN";

        public int code;
        public String message;
        public String flag;
        public UserBase user;

        public UserLoginEvent(int code, String message, String flag, UserBase user) {
            this.code = code;
            this.message = message;
            this.flag = flag;
            this.user = user;
        }
    }

}
