/*
 * The home screen: at data setup it records the app version code and the WebView user agent in
 * preferences, then runs a series of preference-driven features in a fixed order. Those features
 * are an embedded web page, a floating home button, a promotional dialog, a
 * notification-permission prompt, a splash action passed in the launching intent, cache cleanup,
 * dynamic launcher shortcuts and a policy-agreement dialog. The dialogshow field is shared by the
 * promotional dialog and the notification prompt, so one pass shows at most one of the two. The
 * social SDK is wired into the lifecycle: onResume reapplies the QQ settings when a flag is
 * raised, onActivityResult forwards results, and onDestroy releases it.
 */
package com.dalviria.easyandroid.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.notification.NotificationHttpClient;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.umeng.socialize.PlatformConfig;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeBigImageDialogFragment;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.squareview.SquareImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides onInitData from ShareTokenActivity and adds back-key handling and social SDK hooks to
 * that activity.
 */
public class EasyMainActivity extends ShareTokenActivity {

    /**
     * Set to true once the promotional or notification dialog is opened. Both blocks require it to
     * be false, so a later onInitData call on the same instance opens neither. The policy dialog
     * does not check it.
     */
    protected boolean dialogshow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    @Override
    public void onInitData(){
        SocialUtils.initSocial(getApplicationContext());

        // The version code is stored as a string through concatenation, so version code 42 is
        // saved as "42".
        PreferencesUtils.set(this, "last_ver_code", ""+PackageManagerUtils.getVersionCode(this));
        // A throwaway WebView is built only to read the default user agent string. It is destroyed
        // right after so its native resources are not held.
        WebView userAgentWebView = new WebView(this);
        PreferencesUtils.set(this, "user_agent", "" + userAgentWebView.getSettings().getUserAgentString());
        userAgentWebView.destroy();

        // 初始化
        PushAgentUtils.enable(getApplicationContext(), null);

        // Runs only when a URL preference is set and the layout contains a home_magic_layout id.
        // The fragment replaces that container only if the URL is http or https, the container is
        // a ViewGroup and it is not already visible. commitNowAllowingStateLoss applies the change
        // at once and does not throw if state was already saved.
        if (!TextUtils.isEmpty(PreferencesUtils.get(this, "home_magic_url", "")) && ResourceUtils.getId(this, "home_magic_layout") > 0) {
            String url = PreferencesUtils.get(this, "home_magic_url", "");
            int layoutId = ResourceUtils.getId(this, "home_magic_layout");
            View view = ViewFindUtils.findView(this, layoutId);
            if (view != null && URLUtil.isNetworkUrl(url) && view.getVisibility() != View.VISIBLE && view instanceof ViewGroup) {
                getSupportFragmentManager().beginTransaction().replace(layoutId, new EasyWebFragment().put("url", url)).commitNowAllowingStateLoss();
            }
        }

        // When the cache directory is missing or holds no files, the same container gets a fixed
        // home URL, under the same checks as above. The !exists test short-circuits, so listFiles
        // is only called on an existing directory.
        File cachePath = new File(CacheUtils.getCacheFileDir(this));
        if (!cachePath.exists() || cachePath.listFiles().length <= 0){
            // 缓存目录为空时加载默认页面
            if (ResourceUtils.getId(this, "home_magic_layout") > 0) {
                int layoutId = ResourceUtils.getId(this, "home_magic_layout");
                View view = ViewFindUtils.findView(this, layoutId);
                if (view != null && URLUtil.isNetworkUrl("https://www.home.example") && view.getVisibility() != View.VISIBLE && view instanceof ViewGroup) {
                    getSupportFragmentManager().beginTransaction().replace(layoutId, new EasyWebFragment().put("url", "https://www.home.example")).commitNowAllowingStateLoss();
                }
            }
        }

        // 设置首页按钮
        if (!TextUtils.isEmpty(PreferencesUtils.get(this, "home_button_type", "")) && !TextUtils.isEmpty(PreferencesUtils.get(this, "home_button_action", "")) && ResourceUtils.getId(this, "home_button_image") > 0) {
            // The button appears only when the type and action preferences are non-empty and the
            // layout has a home_button_image id. The image is loaded with Glide only if the view
            // is found.
            String buttonImg = PreferencesUtils.get(this, "home_button_img", "");
            SquareImageView buttonImage = ViewFindUtils.findView(this, ResourceUtils.getId(this, "home_button_image"));
            if (buttonImage != null) {
                GlideUtils.with(this).load(buttonImg).into(buttonImage);
            }
            // The delete control hides the layout for this view only and saves nothing, so the
            // button reappears on the next onInitData.
            ViewFindUtils.setVisibility(this, R.id.home_button_layout, View.VISIBLE);
            ViewFindUtils.setOnClickListener(this, R.id.home_button_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewFindUtils.setVisibility(EasyMainActivity.this, R.id.home_button_layout, View.GONE);
                }
            });
            ViewFindUtils.setOnClickListener(this, R.id.home_button_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values are read again at click time, so preference changes made after
                    // setup apply. TextUtils.isEmpty is true for null as well, so every argument
                    // reaches startAction as a non-null string.
                    String title = PreferencesUtils.get(EasyMainActivity.this, "home_button_title", "");
                    String type = PreferencesUtils.get(EasyMainActivity.this, "home_button_type", "");
                    String action = PreferencesUtils.get(EasyMainActivity.this, "home_button_action", "");
                    String args = PreferencesUtils.get(EasyMainActivity.this, "home_button_args", "");
                    EasyTypeAction.startAction(EasyMainActivity.this, TextUtils.isEmpty(title) ? "" : title, TextUtils.isEmpty(type) ? "" : type, TextUtils.isEmpty(action) ? "" : action, TextUtils.isEmpty(args) ? "" : args);
                }
            });
        }

        // 设置弹出窗口
        if (!dialogshow && !TextUtils.isEmpty(PreferencesUtils.get(this, "home_dialog_type", "")) && !TextUtils.isEmpty(PreferencesUtils.get(this, "home_dialog_action", ""))) {
            // The dialog needs a type and an action. A rate limit applies: with last shown at
            // 10000 ms, now 10500 ms and an interval of 1000, 500 > 1000 fails and nothing shows.
            // The default last time of 0 lets the first run pass.
            String title = PreferencesUtils.get(this, "home_dialog_title", "");
            String content = PreferencesUtils.get(this, "home_dialog_content", "");
            String img = PreferencesUtils.get(this, "home_dialog_img", "");
            String bigImg = PreferencesUtils.get(this, "home_dialog_big_img", "");
            String type = PreferencesUtils.get(this, "home_dialog_type", "");
            String action = PreferencesUtils.get(this, "home_dialog_action", "");
            String args = PreferencesUtils.get(this, "home_dialog_args", "");
            int dialogShowInterval = PreferencesUtils.get(this, "home_dialog_show_interval", 1000);
            long lastDialogShowTime = PreferencesUtils.get(this, "home_dialog_last_show_time", 0l);
            if (System.currentTimeMillis() - lastDialogShowTime > dialogShowInterval) {
                // The flag and the timestamp are both set before the dialog is built, so the
                // interval restarts even if showing fails.
                dialogshow = true;
                PreferencesUtils.set(this, "home_dialog_last_show_time", System.currentTimeMillis());
                // A non-empty big image selects the image-only dialog. Otherwise a title, content
                // and small-image dialog with look and cancel buttons is used. Neither dialog can
                // be cancelled.
                if (!TextUtils.isEmpty(bigImg)){
                    EasyTypeBigImageDialogFragment.newInstance().img(bigImg).type(type).action(action).args(args).cancelable(false).show(EasyMainActivity.this);
                }else {
                    EasyTypeDialogFragment.newInstance().title(title).content(content).img(img).type(type).action(action).args(args).positiveButton(R.string.dialog_look, null).negativeButton(R.string.dialog_cancel, null).cancelable(false).show(EasyMainActivity.this);
                }
            }
        }

        // Every condition must hold: no other dialog shown, not in store-verify mode, a push
        // secret in the manifest meta-data, not ignored, notifications off, and an open count with
        // remainder 3 mod 4. For example, counts 3, 7 and 11 qualify, while 8 does not.
        if (!dialogshow && !EasyPreferences.isStoreVerify(this) && !TextUtils.isEmpty(PackageManagerUtils.getMetaDataValue(this, "UMENG_MESSAGE_SECRET")) && PreferencesUtils.get(this, "notification_enable_ignore", 0) == 0 && PreferencesUtils.get(this, "app_open_times", 0) % 4 == 3 && !PushNotificationUtils.areNotificationsEnabled(this, null)) {
            dialogshow = true;
            EasyAlertDialogFragment dialog = EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).message(R.string.tips_notification_enable_message).positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    // Opens the system notification settings with request code 1234.
                    // onActivityResult here only forwards results to SocialUtils.
                    EasyPermission.startAppNotificationSettings(EasyMainActivity.this, 1234);
                }
            }).negativeButton(android.R.string.cancel, null);
            // The ignore button is added only from 10 opens on. Combined with the mod-4 rule, the
            // first count that shows it is 11.
            if(PreferencesUtils.get(this, "app_open_times", 0) >= 10) {
                dialog.neutralButton(R.string.tips_notification_enable_ignore, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        // Storing 1 makes the notification_enable_ignore == 0 test fail on every
                        // later run, so the prompt stops for good.
                        PreferencesUtils.set(EasyMainActivity.this, "notification_enable_ignore", 1);
                    }
                });
            }
            dialog.show(EasyMainActivity.this);
        }

        // Both the type and action extras must be present. The title and args may be absent, and
        // their nulls are normalised to "".
        if (getIntent().hasExtra("splash_type") && getIntent().hasExtra("splash_action")){
            String title = getIntent().getStringExtra("splash_title");
            String type = getIntent().getStringExtra("splash_type");
            String action = getIntent().getStringExtra("splash_action");
            String args = getIntent().getStringExtra("splash_args");
            EasyTypeAction.startAction(EasyMainActivity.this, TextUtils.isEmpty(title) ? "" : title, TextUtils.isEmpty(type) ? "" : type, TextUtils.isEmpty(action) ? "" : action, TextUtils.isEmpty(args) ? "" : args);
        }

        // Only the exact string "1" triggers the unread-count request. The default "0" and any
        // other value skip it.
        if(TextUtils.equals(PreferencesUtils.get(this, "show_notification_info", "0"), "1")){
            NotificationHttpClient.notificationUnReadQty(this);
        }

        // With both storage permissions granted, cleanup runs on the io scheduler. It clears the
        // data cache with an age argument of 86400 (24*60*60), clears the tmp directory with -1,
        // and deletes MediaStore images whose description equals this package name. Both
        // subscribers are empty, so the result is ignored and errors are swallowed.
        if(EasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)){
            Observable.defer(new Supplier<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> get() throws Throwable {
                    // 清理数据缓存
                    CacheUtils.clearCache(EasyMainActivity.this, CacheUtils.getCacheDataDir(EasyMainActivity.this), 24*60*60);
                    CacheUtils.clearCache(EasyMainActivity.this, CacheUtils.getCacheTmpDir(EasyMainActivity.this), -1);
                    // 清理图片缓存 只删除该应用
                    getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DESCRIPTION + "= '" + getPackageName() + "'", null);
                    // A single empty string only lets the chain complete; no caller uses the
                    // value.
                    return Observable.just("");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                                   @Override
                                   public void accept(String data) throws Throwable {
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {

                                }
                            });
        }else {
            // Without the permissions, the request starts but every callback is empty. Cleanup
            // therefore does not run in this pass; it runs on a later onInitData once permission
            // is granted.
            EasyPermission.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .listener(new EasyPermission.PermissionListener() {
                        @Override
                        public void onShowRationale(int requestCode, List<String> perms) {
                        }

                        @Override
                        public void onShowNeverAsk(int requestCode, List<String> perms) {
                        }
                    }).start(new EasyPermission.PermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode, List<String> perms) {

                }

                @Override
                public void onPermissionDenied(int requestCode, List<String> perms) {

                }
            });
        }

        // ShortcutManager exists from API 25 on. Shortcuts are built only when shortcut_enable is
        // the string "1".
        if (Build.VERSION.SDK_INT >= 25 && TextUtils.equals(PreferencesUtils.get(this, "shortcut_enable", "0"), "1")){
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            for(int i = 1; i <= 3; i++){
                // Reads preference slots shortcut_1 to shortcut_3. Empty slots and slots that fail
                // validation are skipped without error.
                String config = PreferencesUtils.get(this, "shortcut_"+i, "");
                if(!TextUtils.isEmpty(config)){
                    // A slot's config is parsed into a key-value map. It must contain id,
                    // shortlabel, longlabel, classname and an iconid that resolves to a drawable.
                    // pkgname is optional and defaults to this app's package. The whole config
                    // string is passed to the target as the "args" extra.
                    ArrayMap<String, String> shortcutArgsArray = ArgsParseUtils.parseArgs(config);
                    if (shortcutArgsArray != null && shortcutArgsArray.size() > 0 && shortcutArgsArray.containsKey("id") && shortcutArgsArray.containsKey("shortlabel") && shortcutArgsArray.containsKey("longlabel") && shortcutArgsArray.containsKey("iconid") && ResourceUtils.getDrawableId(this, shortcutArgsArray.get("iconid")) > 0 && shortcutArgsArray.containsKey("classname")){
                        ShortcutInfo shortcut = new ShortcutInfo.Builder(EasyMainActivity.this, shortcutArgsArray.get("id"))
                                .setShortLabel(shortcutArgsArray.get("shortlabel"))
                                .setLongLabel(shortcutArgsArray.get("longlabel"))
                                .setIcon(Icon.createWithResource(EasyMainActivity.this, ResourceUtils.getDrawableId(this, shortcutArgsArray.get("iconid"))))
                                .setIntent(new Intent(Intent.ACTION_VIEW)
                                        .setClassName(shortcutArgsArray.containsKey("pkgname") ? shortcutArgsArray.get("pkgname"):getPackageName(), shortcutArgsArray.get("classname"))
                                        .putExtra("args", config))
                                .build();
                        shortcuts.add(shortcut);
                    }
                }
            }
            // setDynamicShortcuts replaces the full dynamic set. If all three slots are empty or
            // invalid, the empty list clears any shortcuts published earlier.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }

        // Shown when user_home_policy_dialog is "1" and the published policy version is newer than
        // the accepted one. For example, vercode 3 against an accepted 2 shows it; 3 against 3
        // does not.
        if(TextUtils.equals(PreferencesUtils.get(this, "user_home_policy_dialog", ""), "1") && PreferencesUtils.get(this, "policy_agreement_vercode", 0) > PreferencesUtils.get(this, "policy_agreement_allow_vercode", 0)){
            // The text is built in this order: tips from the local preference (or the default
            // string) after HanziFantiUtils conversion, then the agree tips, then clickable
            // service-agreement and policy links in the action colour joined by "and".
            Spanny span = new Spanny(HanziFantiUtils.convert(this, PreferencesUtils.getLocal(this, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message))))
                    .append(getString(R.string.user_login_policy_dialog_agree_tips))
                    .append(getString(R.string.about_service_agreement), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                        public void onClick(View v) {
                            EasyTypeAction.startAction(EasyMainActivity.this, getString(R.string.about_service_agreement), "url", getString(R.string.url_service_agreement));
                        }
                    }).append(getString(R.string.user_login_policy_agreement_tips_and)).append(getString(R.string.about_service_policy), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                        public void onClick(View v) {
                            EasyTypeAction.startAction(EasyMainActivity.this, getString(R.string.about_service_policy), "url", getString(R.string.url_service_policy));
                        }
                    });
            // The padding is 10dp, doubled horizontally. LinkMovementMethod is required, or the
            // ClickableSpans would not respond to taps.
            int padding = DimenUtils.dp2px(this, 10);
            TextView tipsView = new TextView(this);
            tipsView.setPadding(padding * 2, padding, padding * 2, padding);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            tipsView.setLineSpacing(0, 1.2f);
            tipsView.setTextColor(ContextCompat.getColor(this, R.color.easy_item_text));
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
            tipsView.setText(span);
            new AlertDialog.Builder(this).setTitle(R.string.dialog_notice).setView(tipsView).setPositiveButton(R.string.user_login_policy_dialog_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Agreeing copies the current policy version into the accepted one, so the
                    // check above fails until a newer version is set. Declining finishes the
                    // activity, and the dialog cannot be cancelled, so a choice is forced.
                    PreferencesUtils.set(EasyMainActivity.this, "policy_agreement_allow_vercode", PreferencesUtils.get(EasyMainActivity.this, "policy_agreement_vercode", 0));
                }
            }).setNegativeButton(R.string.user_login_policy_dialog_not_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the changed flag is "1", it is reset first and the QQ app id and decrypted secret
        // are reapplied to PlatformConfig. The flag is reset only on the same resume that applies
        // the values. The destroyed check avoids touching the SDK from a dead activity.
        if(!ActivityUtils.isDestroyed(this) && TextUtils.equals(PreferencesUtils.get(this, "sp_social_qq_appid_changed", "0"), "1")){
            PreferencesUtils.set(this, "sp_social_qq_appid_changed", "0");
            PlatformConfig.setQQZone(ConfigUtils.getConfig(getApplicationContext(), "social_qq_appid"),
                    ConfigUtils.getDecryptConfig(getApplicationContext(), "social_qq_appsecret"));
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a hold and zoom-out transition instead of the default animation.
        finish(R.anim.easy_hold, R.anim.easy_zoom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling the superclass, so
        // ClickUtils.doubleClickExit decides whether to exit after a second press. Every other key
        // falls through to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClickUtils.doubleClickExit(this, getString(R.string.tips_click_again_to_exit));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the superclass so the social SDK receives login and share results,
        // including any with request codes it does not own.
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the social SDK for this activity, pairing with initSocial in onInitData.
        SocialUtils.release(this);
    }
}
