/*
 * Turns a (title, type, action, args) request into an Android operation. The operations are: start
 * a download service, open a web page or redirect its URL to an in-app activity, start an activity
 * by class name, launch an installed app, copy to the clipboard, open a file, or send an
 * action/view intent. The shorter startAction overloads fill in defaults and all end in the
 * seven-argument version. There, args is parsed by ArgsParseUtils into a map. Every entry becomes
 * a string extra, and intentExtraCast then applies the control keys that start with an underscore.
 * exchangeClassName and exchangeUrlToClassName let string resources redirect class names and URLs.
 */
package com.dalviria.easyandroid;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.download.DownloadService;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.file.FileUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * 1.可打开网页、本地应用、目标应用的activity
 * 2.可直接打开文件管理指定文件，系统自动识别文件格式
 * 3.可直接打开下载管理，进行文件下载
 */
public class EasyTypeAction {
    /**
     * Types are compared with equalsIgnoreCase, so "URL" or "Class" select the same branches as
     * the lowercase values.
     */
    public static String TYPE_URL = "url";
    public static String TYPE_CLASS = "class";
    public static String TYPE_APP = "app";
    public static String TYPE_ACTION = "action";
    public static String TYPE_DOWNLOAD = "download";
    public static String TYPE_FILE = "file";
    public static String TYPE_CLIPBOARD = "clipboard";

    /**
     * Default request codes, used only when the context is an Activity and the caller's
     * requestCode is not greater than 0.
     */
    public static final int REQUEST_CODE_URL = 10011;
    public static final int REQUEST_CODE_CLASS = 10012;
    public static final int REQUEST_CODE_APP = 10013;
    public static final int REQUEST_CODE_ACTION = 10014;

    /**
     * 调用动作意图
     *
     * @param context 上下文
     * @param title   标题
     * @param type    类型
     * @param action  动作
     * @return 是否调用成功
     */
    public static boolean startAction(Context context, String title, String type, String action) {
        // Delegates with empty args, which the next overload then passes on with the defaults.
        return startAction(context, title, type, action, "");
    }

    /**
     * 调用动作意图
     *
     * @param context 上下文
     * @param title   标题
     * @param type    类型
     * @param action  动作
     * @param args    传递参数
     * @return 是否调用成功
     */
    public static boolean startAction(Context context, String title, String type, String action, String args) {
        // -1 fails every "requestCode > 0" test, so each branch uses its own default
        // REQUEST_CODE_* value; forward-result mode stays off.
        return startAction(context, title, type, action, args, -1, false);
    }

    /**
     * 调用动作意图
     *
     * @param context     上下文
     * @param title       标题
     * @param type        类型
     * @param action      动作
     * @param args        传递参数
     * @param requestCode 请求码
     * @return 是否调用成功
     */
    public static boolean startAction(Context context, String title, String type, String action, String args, int requestCode) {
        return startAction(context, title, type, action, args, requestCode, false);
    }

    /**
     * 调用动作意图
     *
     * @param context         上下文
     * @param title           标题
     * @param type            类型
     * @param action          动作
     * @param args            传递参数
     * @param requestCode     请求码
     * @param singleThreadRun 是否以转发结果方式启动
     * @return 是否调用成功
     */
    public static boolean startAction(Context context, String title, String type, String action, String args, int requestCode, boolean singleThreadRun) {
        // An empty or null type skips every branch and returns false.
        if (!TextUtils.isEmpty(type)) {
            if (TYPE_DOWNLOAD.equalsIgnoreCase(type)) {
                // Prefixing "" makes a null args become the text "null" before parsing instead of
                // passing null.
                ArrayMap<String, String> argsMap = ArgsParseUtils.parseArgs("" + args);
                // Each download flag is true when the map is null or lacks the key; otherwise it
                // is true only for exactly "1" or "true", so "0", "false" or "TRUE" give false.
                boolean showNotification = argsMap == null ? true : !argsMap.containsKey("showNotification") ? true : TextUtils.equals(argsMap.get("showNotification"), "1") || TextUtils.equals(argsMap.get("showNotification"), "true");
                boolean autoInstall = argsMap == null ? true : !argsMap.containsKey("autoInstall") ? true : (TextUtils.equals(argsMap.get("autoInstall"), "1") || TextUtils.equals(argsMap.get("autoInstall"), "true") ? true : false);
                boolean autoOpen = argsMap == null ? true : !argsMap.containsKey("autoOpen") ? true : (TextUtils.equals(argsMap.get("autoOpen"), "1") || TextUtils.equals(argsMap.get("autoOpen"), "true") ? true : false);
                // autoOpen receives autoInstall OR autoOpen, so turning off opening needs both
                // keys set to a false value.
                DownloadService.newDownloadIntent()
                        .url(action)
                        .autoOpen(autoInstall || autoOpen)
                        .showNotification(showNotification)
                        .start(context);
                // The download branch reports success as soon as the service start is requested;
                // the URL is not validated here.
                return true;
            }
            // Only http/https actions are handled as URLs; a URL type with any other action
            // matches no later branch and ends in false.
            if (TYPE_URL.equalsIgnoreCase(type) && URLUtil.isNetworkUrl(action)) {
                String url = action;
                // If a string resource maps this URL to a class, the request is rerun as
                // TYPE_CLASS with the same args, so a web link can open a native screen.
                String mClassName = exchangeUrlToClassName(context, url);
                if (!TextUtils.isEmpty(mClassName)) {
                    return startAction(context, title, TYPE_CLASS, mClassName, args, requestCode, singleThreadRun);
                }
                Intent intent = new Intent(context, EasyWebActivity.class)
                        .putExtra("title", TextUtils.isEmpty(title) ? "" : title)
                        .putExtra("url", TextUtils.isEmpty(url) ? "" : url);
                // Every parsed arg becomes a string extra first; intentExtraCast then overwrites
                // the names it converts to typed values, because putExtra replaces an existing
                // key.
                ArrayMap<String, String> argsMap = ArgsParseUtils.parseArgs("" + args);
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                intentExtraCast(intent, argsMap);
                // An Activity context gets a result callback; other contexts need
                // FLAG_ACTIVITY_NEW_TASK to start an activity at all.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_URL);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else if (TYPE_CLASS.equalsIgnoreCase(type)) {
                Intent intent = new Intent()
                        .putExtra("title", TextUtils.isEmpty(title) ? "" : title);
                ArrayMap<String, String> argsMap = ArgsParseUtils.parseArgs("" + args);
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                intentExtraCast(intent, argsMap);
                // The package comes from the "pkgname" arg, or else the caller's own package. The
                // class goes through exchangeClassName, so "ui.Main" is replaced by the value of a
                // string resource named "ui_Main" if one exists.
                intent.setClassName(argsMap == null ? context.getPackageName() : !argsMap.containsKey("pkgname") ? context.getPackageName() : argsMap.get("pkgname"), exchangeClassName(context, action));
                // The activity is started only when ActivityUtils.hasIntentActivity reports a
                // match; otherwise the branch falls through to false.
                if (ActivityUtils.hasIntentActivity(context, intent)) {
                    if (context instanceof Activity) {
                        if (singleThreadRun) {
                            // With FLAG_ACTIVITY_FORWARD_RESULT, the started activity's result
                            // goes to whoever started the caller. That flag cannot be combined
                            // with startActivityForResult, which is why plain startActivity is
                            // used here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            ((Activity) context).startActivity(intent);
                        } else {
                            ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_CLASS);
                        }
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            } else if (TYPE_APP.equalsIgnoreCase(type)) {
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher activity, which leads to false; the "" prefix avoids passing a null
                // package name.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("" + action);
                ArrayMap<String, String> argsMap = ArgsParseUtils.parseArgs("" + args);
                if (intent != null) {
                    for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                    intentExtraCast(intent, argsMap);
                }
                if (intent != null) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_APP);
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            } else if (TYPE_CLIPBOARD.equalsIgnoreCase(type)) {
                // The action word picks how args is read: "text" copies it as is, "intent" parses
                // it as an intent URI, "uri" parses it as a Uri. Any other word returns false.
                if (TextUtils.equals(action, "text")) {
                    ClipboardUtils.copyToClipboard(context, args);
                    return true;
                } else if (TextUtils.equals(action, "intent")) {
                    try {
                        ClipboardUtils.copyToClipboard(context, Intent.parseUri(args, 0));
                        return true;
                    } catch (URISyntaxException e) {
                        // A malformed intent URI is only logged; the following "uri" test cannot
                        // match, so the method returns false.
                        LogUtils.e(e, e.getMessage());
                    }
                }
                if (TextUtils.equals(action, "uri")) {
                    ClipboardUtils.copyToClipboard(context, Uri.parse(args));
                    return true;
                }
            } else if (TYPE_FILE.equalsIgnoreCase(type)) {
                // Apk paths are refused with false when the channel meta-data value equals the
                // literal checked here, ignoring case.
                if ("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL")) && action.endsWith("apk")) {
                    return false;
                }
                // Apk paths first request REQUEST_INSTALL_PACKAGES and return true at once;
                // whether anything opens is decided later, in the callback.
                if (action.endsWith("apk")) {
                    EasyPermission.with(context)
                            .permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                            .start(new EasyPermission.PermissionCallback() {
                                @Override
                                public void onPermissionGranted(int requestCode, List<String> perms) {
                                    // Once the permission is granted, the file intent from
                                    // FileUtils is sent only if some activity can handle it. No
                                    // NEW_TASK flag is added on this path.
                                    Intent mIntent = FileUtils.getFileIntent(context, new File(action));
                                    if (ActivityUtils.hasIntentActivity(context, mIntent)) {
                                        context.startActivity(mIntent);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(int requestCode, List<String> perms) {
                                    // An EasyActivity context gets a dialog whose positive button
                                    // reruns the whole request, which asks for the permission
                                    // again; other contexts go straight to the notification.
                                    if (context instanceof EasyActivity) {
                                        EasyAlertDialogFragment.newInstance()
                                                .title(R.string.easypermission_settings_dialog_title)
                                                .message(R.string.easypermission_install_dialog_message)
                                                .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                                    @Override
                                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                        startAction(context, title, type, action, args);
                                                    }
                                                })
                                                .cancelListener(new EasyAlertDialogFragment.OnClickListener() {
                                                    @Override
                                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                        // The PendingIntent carries the file request as
                                                        // DownloadService extras. Using the path's hashCode
                                                        // as the request code gives each path its own
                                                        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes
                                                        // its extras.
                                                        PendingIntent mPendingIntent = PendingIntent.getService(context, action.hashCode(),
                                                                new Intent(context, DownloadService.class)
                                                                        .putExtra("title", title)
                                                                        .putExtra("type", "file")
                                                                        .putExtra("action", action)
                                                                        .putExtra("args", ""),
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
                                                        // Shows a finished (100 of 100) notification whose
                                                        // body and single action both fire that
                                                        // PendingIntent. The action label says install when
                                                        // the title, or the path if the title is null, ends
                                                        // in "apk".
                                                        PushNotificationUtils.with(context)
                                                                .tag(action)
                                                                .contentTitle(title)
                                                                .contentText(context.getString(R.string.download_finish) + " 100%")
                                                                .progress(100, 100)
                                                                .contentIntent(mPendingIntent)
                                                                .actions(new NotificationCompat.Action[]{new NotificationCompat.Action(0, (title != null ? title : action).endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), mPendingIntent)})
                                                                .channelId(context.getPackageName() + ".update")
                                                                .send();
                                                    }
                                                })
                                                .show((EasyActivity) context);
                                    } else {
                                        // Same notification as the dialog's cancel path, used when
                                        // no dialog can be shown.
                                        PendingIntent mPendingIntent = PendingIntent.getService(context, action.hashCode(),
                                                new Intent(context, DownloadService.class)
                                                        .putExtra("title", title)
                                                        .putExtra("type", "file")
                                                        .putExtra("action", action)
                                                        .putExtra("args", ""),
                                                PendingIntent.FLAG_UPDATE_CURRENT);
                                        PushNotificationUtils.with(context)
                                                .tag(action)
                                                .contentTitle(title)
                                                .contentText(context.getString(R.string.download_finish) + " 100%")
                                                .progress(100, 100)
                                                .contentIntent(mPendingIntent)
                                                .actions(new NotificationCompat.Action[]{new NotificationCompat.Action(0, (title != null ? title : action).endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), mPendingIntent)})
                                                .channelId(context.getPackageName() + ".update")
                                                .send();
                                    }
                                }
                            });
                    return true;
                } else {
                    // Non-apk files open through FileUtils' intent when some app can handle it;
                    // otherwise the method returns false.
                    Intent mIntent = FileUtils.getFileIntent(context, new File(action));
                    if (ActivityUtils.hasIntentActivity(context, mIntent)) {
                        context.startActivity(mIntent);
                        return true;
                    }
                }
            } else if (TYPE_ACTION.equalsIgnoreCase(type)) {
                Intent intent = new Intent();
                ArrayMap<String, String> argsMap = ArgsParseUtils.parseArgs("" + args);
                // With a "data" arg, action is the intent action and data is its URI. Without one,
                // action itself is the URI opened with ACTION_VIEW, so "tel:123" becomes a VIEW of
                // tel:123.
                if (argsMap.containsKey("data")) {
                    intent.setAction(action);
                    intent.setData(Uri.parse(argsMap.get("data")));
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(action));
                }
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                intentExtraCast(intent, argsMap);
                // A "pkgname" arg limits resolution to that package, so hasIntentActivity then
                // fails if that app cannot handle the intent.
                if (argsMap != null && argsMap.containsKey("pkgname")) {
                    intent.setPackage(argsMap.get("pkgname"));
                }
                if (ActivityUtils.hasIntentActivity(context, intent)) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_ACTION);
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            }
        }
        // Reached for an empty or unknown type and for any branch whose target did not resolve.
        return false;
    }

    /**
     * 根据字符串名称获取对应的字符串值
     *
     * @param context   上下文
     * @param className 类名称
     * @return 类名称
     */
    public static String exchangeClassName(Context context, String className) {
        // Dots become underscores to form a resource name; if a string resource with that name
        // exists (id > 0), its value replaces the class name. Otherwise the input, including null
        // or empty, is returned unchanged.
        if (!TextUtils.isEmpty(className)) {
            String classFullName = className.replace(".", "_");
            if (ResourceUtils.getStringId(context, classFullName) > 0) {
                className = context.getString(ResourceUtils.getStringId(context, classFullName));
            }
        }
        return className;
    }

    /**
     * 根据字符串名称获取对应的字符串值
     *
     * @param context 上下文
     * @param url     URL
     * @return className
     */
    public static String exchangeUrlToClassName(Context context, String url) {
        if (url.trim().startsWith("http:") || url.trim().startsWith("https:")) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            String classFullName = url.replace(":", "").replace(".", "_").replace("/", "__");
            if (ResourceUtils.getStringId(context, classFullName) > 0) {
                return context.getString(ResourceUtils.getStringId(context, classFullName));
            }
        }
        return null;
    }

    /**
     * Reads control keys from the args. "_flags" replaces all intent flags with the parsed int
     * (NEW_TASK is still added afterwards by startAction), and "_category" adds one category.
     * "_boolean", "_integer", "_float" and "_double" list comma-separated arg names whose string
     * values are re-put with that type; for example {count:"3", _integer:"count"} makes "count" an
     * int 3. A parse failure is swallowed and skips the rest of that list, and the control keys
     * stay behind as string extras.
     */
    private static void intentExtraCast(Intent intent, ArrayMap<String, String> argsMap) {
        for (Map.Entry<String, String> entry : argsMap.entrySet()) {
            try {
                if (TextUtils.equals(entry.getKey(), "_flags")) {
                    intent.setFlags(Integer.parseInt(argsMap.get(entry.getKey())));
                }
            } catch (Exception e) {
            }

            try {
                if (TextUtils.equals(entry.getKey(), "_category")) {
                    intent.addCategory(argsMap.get(entry.getKey()));
                }
            } catch (Exception e) {
            }

            try {
                if (TextUtils.equals(entry.getKey(), "_boolean")) {
                    for (String name : entry.getValue().split(",")) {
                        intent.putExtra(name, Boolean.parseBoolean(argsMap.get(name)));
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (TextUtils.equals(entry.getKey(), "_integer")) {
                    for (String name : entry.getValue().split(",")) {
                        intent.putExtra(name, Integer.parseInt(argsMap.get(name)));
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (TextUtils.equals(entry.getKey(), "_float")) {
                    for (String name : entry.getValue().split(",")) {
                        intent.putExtra(name, Float.parseFloat(argsMap.get(name)));
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (TextUtils.equals(entry.getKey(), "_double")) {
                    for (String name : entry.getValue().split(",")) {
                        intent.putExtra(name, Double.parseDouble(argsMap.get(name)));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Serializable holder for the four string inputs of startAction, so a request can be stored in
     * an Intent or Bundle; it has no logic.
     */
    public static class TypeActionArgs implements Serializable {
        private String title;
        private String type;
        private String action;
        private String args;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getArgs() {
            return args;
        }

        public void setArgs(String args) {
            this.args = args;
        }
    }
}
