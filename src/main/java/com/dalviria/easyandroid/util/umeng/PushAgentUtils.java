/*
 * Wraps the Umeng PushAgent SDK to register the device, route incoming custom payloads, post local
 * notifications, switch push on or off, and manage aliases and tags. Custom strings from tapped
 * notifications and from silent messages both go through dealWithCustom, which parses them into a
 * key/value map. From that map it either starts the target through EasyTypeAction or, for silent
 * messages, posts a local notification whose PendingIntent comes from getPendingIntent.
 * Notification icons are downloaded on an io thread, and the notification is posted on the main
 * thread. enable, the alias methods and the tag methods all return early when the system reports
 * notifications disabled.
 */
package com.dalviria.easyandroid.util.umeng;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyTypeActionActivity;
import com.dalviria.easyandroid.EasyWebActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.character.HtmlUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.ImageUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Response;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Static-only helper with no fields; each call reaches the SDK through PushAgent.getInstance on
 * the application context, so callers may pass any Context.
 */
public class PushAgentUtils {

    /**
     * Installs both handlers before calling register, so payloads that arrive after registration
     * already have somewhere to go; the register callback only logs, and the token is read later
     * through getDeviceToken.
     */
    public static void registerPushAgent(Context context){
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());
        //声音
        pushAgent.setNotificationPlaySound(1);
        //消息
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // A tapped notification passes false, so its payload is acted on directly and
                // never turned into a second notification.
                dealWithCustom(context, msg.custom);
            }
        });
        pushAgent.setMessageHandler(new UmengMessageHandler(){
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // A silent custom message passes true, so a payload carrying pushTitle or
                // pushMessage can be shown as a local notification instead of opening its target
                // straight away.
                dealWithCustom(context, msg.custom , true);
            }
        });

        // 注册推送服务 每次调用register都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken){
                // Only logs; nothing is stored here.
                LogUtils.e("push register success , " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.e("push register failure , " + s + " , "+s1);
            }
        });
    }

    /**
     * Defaults showPushNotification to false, the tapped-notification behaviour.
     */
    public static void dealWithCustom(Context context , String custom){
       dealWithCustom(context,  custom , false);
    }

    /**
     * The empty string emitted by just("") is only a trigger: observeOn moves accept onto the main
     * thread, so the parsing, the network check and the startAction or notification call all run
     * there.
     */
    public static void dealWithCustom(Context context , String custom , boolean showPushNotification){
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        // Every failure inside the handling is caught and logged here, so one bad
                        // payload cannot reach the empty error consumer or affect later messages.
                        try {
                            LogUtils.d("msg.custom ： " + custom);

                            // A null map, or a map without a "type" key, makes the whole call a
                            // no-op.
                            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(custom);
                            if (arrayMap != null) {
                                //type  如果type为空,则不做任何处理
                                if (arrayMap.containsKey("type")) {
                                    // When args is missing or empty, the raw custom string is
                                    // stored as args, so the target receives the whole payload
                                    // rather than nothing.
                                    if (TextUtils.isEmpty(arrayMap.get("args"))) {
                                        //只有在未指定args的情况下，才会拼接获取参数
                                        arrayMap.put("args", custom);
                                    }
                                    //仅仅是下载时，才需要判断是否是wifi环境
                                    if ("download".equalsIgnoreCase(arrayMap.get("type")) &&
                                            !NetworkUtils.isWifiConnected(context.getApplicationContext())) {
                                        //非wifi环境,不做任何处理
                                        return;
                                    }
                                    // Posts a notification only when all three hold: a non-empty
                                    // pushTitle or pushMessage, the flag is true, and
                                    // notifications are enabled. For example, a silent message
                                    // with a pushTitle on a device with notifications turned off
                                    // falls through to startAction, so the target still opens
                                    // directly.
                                    if ((!TextUtils.isEmpty(arrayMap.get("pushTitle")) || !TextUtils.isEmpty(arrayMap.get("pushMessage"))) && showPushNotification
                                            && PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext(), null)) {
                                        showPushNotification(context, arrayMap);
                                    } else {
                                        // Hands the four payload fields to EasyTypeAction, which
                                        // decides what to open from type and action.
                                        EasyTypeAction.startAction(context,
                                                arrayMap.get("title"),
                                                arrayMap.get("type"),
                                                arrayMap.get("action"),
                                                arrayMap.get("args"));
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Logs the exception instead of rethrowing, which keeps the
                            // subscription from ending in the error consumer below.
                            LogUtils.e("dealWithCustom error , " + e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Left empty; errors in the handling are already caught inside accept above.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }


    /**
     * The PendingIntent is built once, before branching, so the text-only and icon notifications
     * open the same target. Each notification is tagged with the payload's msg_id, and the title
     * and text are passed through HtmlUtils.fromHtml.
     */
    private static void showPushNotification(Context context, ArrayMap<String, String> arrayMap) {
        if (arrayMap != null) {
            //构建PendingIntent
            PendingIntent pendingIntent = getPendingIntent(context, arrayMap);
            //如果需要自定义图标，并且有写内存卡权限，就从网络下载图片并展示
            String icon = TextUtils.isEmpty(arrayMap.get("pushIcon")) ? "" : arrayMap.get("pushIcon");
            // A text-only notification is posted when there is no pushIcon URL or when
            // WRITE_EXTERNAL_STORAGE is not granted, because the icon has to be saved to a file
            // before it can be decoded.
            if (TextUtils.isEmpty(icon) || !EasyPermission.hasPermissions(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Throwable {
                                // Posted on the main thread after the io hop; there is no large
                                // icon in this branch.
                                PushNotificationUtils.with(context.getApplicationContext())
                                        .tag(arrayMap.get("msg_id"))
                                        .contentTitle(HtmlUtils.fromHtml(arrayMap.get("pushTitle")))
                                        .contentText(HtmlUtils.fromHtml(arrayMap.get("pushMessage")))
                                        .contentIntent(pendingIntent)
                                        .send();
                            }
                        }, new Consumer<Throwable>() {
                            // Left empty; the builder call above is the only work in this
                            // subscription.
                            @Override
                            public void accept(Throwable throwable) throws Throwable {

                            }
                        });
            } else {
                // A separate name lets the download code refer to the URL while declaring its own
                // local File named icon.
                String finalIcon = icon;
                // defer postpones the blocking download until subscription, so with
                // subscribeOn(io) it runs off the main thread.
                Observable.defer(new Supplier<ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> get() throws Throwable {
                        // execute is synchronous, so this line blocks the io thread until the
                        // response arrives.
                        Response response = EasyHttp.get(context.getApplicationContext()).url(finalIcon).execute();
                        String subString = finalIcon;
                        if (finalIcon.indexOf("?") > 0) {
                            subString = subString.substring(0, subString.indexOf("?"));
                        }
                        subString = subString.substring(subString.lastIndexOf("/") + 1);
                        // Saved into the hidden image cache directory under that name, so two URLs
                        // with the same last segment map to the same file name.
                        File icon = FileDownloadUtils.saveFile(context.getApplicationContext(),
                                response, CacheUtils.getCacheImgHideDir(context.getApplicationContext()), subString);
                        // Emits the local path, which the main-thread consumer decodes.
                        return Observable.just(icon.getAbsolutePath());
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String localFilePath) throws Throwable {
                                // The bitmap is first decoded at up to 120x120, and that small
                                // copy is used for the aspect-ratio check.
                                Bitmap notificationIcon = ImageUtils.getScaledBitmap(localFilePath, 120, 120);

                                //如果宽度 / 高度 > 1.5，改用更大尺寸的图片
                                if((double) notificationIcon.getWidth() / notificationIcon.getHeight() > 1.5){
                                    // Wide images are decoded again at up to 720x720. For example,
                                    // a 120x60 result gives 2.0 > 1.5 and is reloaded larger,
                                    // while 120x90 gives about 1.33 and keeps the small bitmap.
                                    notificationIcon = ImageUtils.getScaledBitmap(localFilePath, 720 , 720);
                                    // Apart from the larger bitmap, this call is identical to the
                                    // else branch.
                                    PushNotificationUtils.with(context.getApplicationContext())
                                            .tag(arrayMap.get("msg_id"))
                                            .largeIcon(notificationIcon)
                                            .contentTitle(HtmlUtils.fromHtml(arrayMap.get("pushTitle")))
                                            .contentText(HtmlUtils.fromHtml(arrayMap.get("pushMessage")))
                                            .contentIntent(pendingIntent)
                                            .send();
                                }else{
                                    // Square-ish or tall images use the 120x120 bitmap as the
                                    // large icon.
                                    PushNotificationUtils.with(context.getApplicationContext())
                                            .tag(arrayMap.get("msg_id"))
                                            .largeIcon(notificationIcon)
                                            .contentTitle(HtmlUtils.fromHtml(arrayMap.get("pushTitle")))
                                            .contentText(HtmlUtils.fromHtml(arrayMap.get("pushMessage")))
                                            .contentIntent(pendingIntent)
                                            .send();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // RxJava sends both download errors and exceptions thrown by the
                            // success consumer above here.
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // A text-only notification is posted as the fallback, so the
                                // message is still shown when the icon cannot be fetched or
                                // decoded.
                                PushNotificationUtils.with(context.getApplicationContext())
                                        .tag(arrayMap.get("msg_id"))
                                        .contentTitle(HtmlUtils.fromHtml(arrayMap.get("pushTitle")))
                                        .contentText(HtmlUtils.fromHtml(arrayMap.get("pushMessage")))
                                        .contentIntent(pendingIntent)
                                        .send();
                            }
                        });
            }
        }
    }


    /**
     * Picks the tap target by comparing type case-insensitively, and each specific branch also
     * requires a non-empty action. url opens EasyWebActivity, class opens a named activity, and
     * app opens another installed app's launch intent. Everything else goes to
     * EasyTypeActionActivity.
     */
    private static PendingIntent getPendingIntent(Context context, ArrayMap<String, String> arrayMap) {
        if (EasyTypeAction.TYPE_URL.equalsIgnoreCase(arrayMap.get("type")) && !TextUtils.isEmpty(arrayMap.get("action"))) {
            // Every key/value pair parsed from args becomes a String extra; title and url are
            // added afterwards, so they overwrite any same-named keys from args.
            Intent intent = new Intent(context.getApplicationContext(), EasyWebActivity.class);
            // The "" + turns a null args into the text "null" before parsing, so parseArgs never
            // receives null here.
            for (Map.Entry<String, String> entry : ArgsParseUtils.parseArgs("" + arrayMap.get("args")).entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            // Each branch asks PushNotificationUtils for a request code, and passes 0 for the
            // flags.
            return PendingIntent.getActivity(context.getApplicationContext(),
                    PushNotificationUtils.getPendingIntentRequestCode(context),
                    intent.putExtra("title", arrayMap.get("title"))
                            .putExtra("url", arrayMap.get("action")), 0);
        } else if (EasyTypeAction.TYPE_CLASS.equalsIgnoreCase(arrayMap.get("type")) && !TextUtils.isEmpty(arrayMap.get("action"))) {
            // Defaults to this app's package; a non-empty pkgname in the payload replaces it, so a
            // class in another package can be targeted.
            String pkgName = context.getApplicationContext().getPackageName();
            //如果指定了包名，就去查找这个包名下的类
            if (arrayMap.containsKey("pkgname") && !TextUtils.isEmpty(arrayMap.get("pkgname"))) {
                //如果传递了包名
                pkgName = arrayMap.get("pkgname");
            }
            // The class name is run through EasyTypeAction.exchangeClassName before being set, and
            // the raw args string is forwarded as one extra.
            return PendingIntent.getActivity(context.getApplicationContext(),
                    PushNotificationUtils.getPendingIntentRequestCode(context),
                    new Intent()
                            .setClassName(pkgName,
                                    EasyTypeAction.exchangeClassName(context.getApplicationContext(), arrayMap.get("action")))
                            .putExtra("title", arrayMap.get("title"))
                            .putExtra("args", arrayMap.get("args")), 0);
        } else if (EasyTypeAction.TYPE_APP.equalsIgnoreCase(arrayMap.get("type")) && !TextUtils.isEmpty(arrayMap.get("action"))
                && context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(arrayMap.get("action")) != null) {
            // This branch is taken only when the package in action has a launch intent, so a
            // package that is not installed falls through to the generic branch below instead of
            // failing here.
            return PendingIntent.getActivity(context.getApplicationContext(),
                    PushNotificationUtils.getPendingIntentRequestCode(context),
                    context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(arrayMap.get("action"))
                            .putExtra("title", arrayMap.get("title"))
                            .putExtra("args", arrayMap.get("args")), 0);
        }else {
            // The fallback forwards title, type, action and args unchanged, so
            // EasyTypeActionActivity can decide what to open when the notification is tapped.
            return PendingIntent.getActivity(context.getApplicationContext(),
                    PushNotificationUtils.getPendingIntentRequestCode(context),
                    new Intent(context.getApplicationContext(), EasyTypeActionActivity.class)
                            .putExtra("title", arrayMap.get("title"))
                            .putExtra("type", arrayMap.get("type"))
                            .putExtra("action", arrayMap.get("action"))
                            .putExtra("args", arrayMap.get("args")), 0);
        }
    }


    /**
     * Each vendor channel is registered only when its id or appkey resource is non-empty. Huawei
     * and vivo take just the Application, while Xiaomi, Meizu and OPPO also receive a second key
     * or secret string.
     */
    public static void registerBrand(Application application){
        //小米注册
        if(!TextUtils.isEmpty(application.getString(R.string.push_xiaomi_id))){
            MiPushRegistar.register(application , application.getString(R.string.push_xiaomi_id), application.getString(R.string.push_xiaomi_key));
        }
        //华为
        if(!TextUtils.isEmpty(application.getString(R.string.push_huawei_appid))){
            HuaWeiRegister.register(application);
        }
        //魅族注册
        if(!TextUtils.isEmpty(application.getString(R.string.push_meizu_appid))){
            MeizuRegister.register(application, application.getString(R.string.push_meizu_appid), application.getString(R.string.push_meizu_appkey));
        }
        //OPPO注册
        if(!TextUtils.isEmpty(application.getString(R.string.push_oppo_appkey))){
            OppoRegister.register(application, application.getString(R.string.push_oppo_appkey), application.getString(R.string.push_oppo_appsecret));
        }
        //VIVO注册
        if(!TextUtils.isEmpty(application.getString(R.string.push_vivo_appid))){
            VivoRegister.register(application);
        }
    }



    /**
     * 启用推送
     */
    public static void enable(Context context, IUmengCallback callback){
        // When notifications are disabled, enable turns into disable, so the caller's callback
        // receives the result of disabling rather than of enabling.
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            //如果没有通知的权限，强制不推送
            disable(context, callback);
            return;
        }
        // onAppStart is called before enable on each enable call.
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());
        //开启推送通道
        pushAgent.onAppStart();
        pushAgent.setNoDisturbMode(1 , 0 , 6 , 0);
        // 此方法为1点到6点不提醒
        pushAgent.enable(new IUmengCallback() {

            @Override
            public void onSuccess() {
                // After a successful enable the caller is notified first, and then the alias is
                // re-applied.
                LogUtils.d("PushAgent enable success , deviceToken"+ PushAgent.getInstance(context.getApplicationContext()).getRegistrationId());
                if(callback != null){
                    callback.onSuccess();
                }
                // The alias comes from the "umeng_push_alias" preference with type "yiyuan". When
                // nothing is stored, the empty default makes addAlias skip the call.
                addAlias(context.getApplicationContext(), PreferencesUtils.get(context.getApplicationContext() , "umeng_push_alias" , ""), "yiyuan");
            }

            @Override
            public void onFailure(String s, String s1) {
                // The failure codes are forwarded unchanged to the caller.
                LogUtils.d("PushAgent enable failure , deviceToken"+ PushAgent.getInstance(context.getApplicationContext()).getRegistrationId());
                if(callback != null){
                    callback.onFailure(s, s1);
                }
            }
        });
    }


    /**
     * Forwards the SDK's success or failure to the optional callback; a null callback only gets
     * the log line.
     */
    public static void disable(Context context, IUmengCallback callback){
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());
        pushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("PushAgent disable success");
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.d("PushAgent disable failure");
                if(callback != null){
                    callback.onFailure(s, s1);
                }
            }
        });
    }

    //registerPushAgent 成功后才有值
    public static String getDeviceToken(Context context){
        return PushAgent.getInstance(context.getApplicationContext()).getRegistrationId();
    }

    /**
     * Both alias methods do nothing when notifications are disabled, or when either alias or
     * aliasType is empty. The result only goes to the log.
     */
    public static void addAlias(Context context , String alias , String aliasType){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        // Requiring both values keeps an empty alias or type from reaching the SDK.
        if(!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(aliasType)){
            PushAgent.getInstance(context.getApplicationContext()).addAlias(alias, aliasType, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    LogUtils.d("addAlias "+b+" , "+s);
                }
            });
        }
    }

    /**
     * Mirrors addAlias with the same guards and removes the alias instead.
     */
    public static void deleteAlias(Context context , String alias , String aliasType){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        if(!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(aliasType)){
            PushAgent.getInstance(context.getApplicationContext()).deleteAlias(alias, aliasType, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    LogUtils.d("removeAlias "+b+" , "+s);
                }
            });
        }
    }

    /**
     * The tags string is passed as a single argument to the TagManager call; the outcome is only
     * logged.
     */
    public static void addTags(Context context , String tags){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        if(!TextUtils.isEmpty(tags)){
            PushAgent.getInstance(context.getApplicationContext()).getTagManager().addTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    LogUtils.d("addTag "+b+" , "+result);
                }
            },tags);
        }
    }

    /**
     * Same guards as addTags, removing instead of adding.
     */
    public static void deleteTags(Context context , String tags){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        if(!TextUtils.isEmpty(tags)){
            PushAgent.getInstance(context.getApplicationContext()).getTagManager().deleteTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    LogUtils.d("deleteTag "+b+" , "+result);
                }
            },tags);
        }
    }

    /**
     * Sends one tag with its weight. A null tag returns early; value must be non-null too, because
     * Hashtable.put throws NullPointerException on a null value.
     */
    public static void addWeightedTags(Context context , String tag , Integer value){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        if(tag == null){
            return;
        }
        Hashtable<String, Integer> tagsAndWeights = new Hashtable<>();
        tagsAndWeights.put(tag, value);
        PushAgent.getInstance(context.getApplicationContext()).getTagManager().addWeightedTags(new TagManager.TCallBack(){
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
                LogUtils.d("addTag "+b+" , "+result);
            }
        },tagsAndWeights);
    }

    /**
     * Same guards as deleteTags, but calls the weighted-tag removal.
     */
    public static void deleteWeightedTags(Context context , String tags){
        if(!PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext() , null)){
            return;
        }
        if(!TextUtils.isEmpty(tags)){
            PushAgent.getInstance(context.getApplicationContext()).getTagManager().deleteWeightedTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    LogUtils.d("deleteTag "+b+" , "+result);
                }
            },tags);
        }
    }
}
