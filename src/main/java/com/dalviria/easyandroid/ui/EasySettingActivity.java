/*
 * Settings screen that binds each clickable row to one click handler and shows or hides rows based
 * on manifest meta-data, config values, stored preferences and string resources. It has two
 * switches: one stores a preference, and the push switch follows whether the system lets this app
 * post notifications. Because onResume re-applies that system state to the push switch, the
 * switch's listener also runs when the user returns from the notification settings page it opens.
 * Social sharing results are passed to SocialUtils in onActivityResult, and its resources are
 * released in onDestroy.
 */
package com.dalviria.easyandroid.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AutoUpdateHttpClient;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.image.ImageUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.MarketUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 设置界面
 */
public class EasySettingActivity extends ShareTokenActivity implements View.OnClickListener {

    /**
     * Kept as a field so onResume can set the switch again from the system notification state each
     * time the screen returns.
     */
    SwitchCompat pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);

        TitleBar titleBar = ViewFindUtils.findView(this, R.id.titlebar);
        if(titleBar != null) {
            titleBar.setTitle(R.string.setting_activity);
            titleBar.setLeftAction(new TitleBar.BackAction(this));
        }

        ViewFindUtils.setOnClickListener(this, R.id.setting_check_update, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_clear_cache, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_feedback, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_contact, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_haoping, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_share, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_app_recommend, this);
        ViewFindUtils.setOnClickListener(this, R.id.setting_about, this);

        // The push row is shown only when the manifest meta-data UMENG_MESSAGE_SECRET is present
        // and non-empty.
        boolean isUMengPushAPPKEYExist = !TextUtils.isEmpty(PackageManagerUtils.getMetaDataValue(this, "UMENG_MESSAGE_SECRET"));
        ViewFindUtils.setVisible(this, R.id.setting_push_switch, isUMengPushAPPKEYExist);
        // The goods-search switch row shows only when this string resource is exactly "1"; any
        // other value hides it.
        ViewFindUtils.setVisible(this, R.id.setting_goods_search_dialog_switch, TextUtils.equals(getString(R.string.setting_goods_search_dialog_switch_layout_visible), "1"));
        // Feedback is offered only once the push agent has a non-empty device token.
        ViewFindUtils.setVisible(this, R.id.setting_feedback, !TextUtils.isEmpty(PushAgentUtils.getDeviceToken(this)));
        // Contact is shown only when a "qq_group_number" config value exists, because the click
        // handler opens that group card.
        ViewFindUtils.setVisible(this, R.id.setting_contact, !TextUtils.isEmpty(ConfigUtils.getConfig(this, "qq_group_number")));
        // Both conditions must hold: the stored flag must be "1" (it defaults to "0", which hides
        // the row), and store verification mode must be off.
        ViewFindUtils.setVisible(this, R.id.setting_app_recommend, TextUtils.equals(PreferencesUtils.get(this, "setting_app_recommend_layout_visible", "0"), "1") && !EasyPreferences.isStoreVerify(this));

        // This runs after the visibility set at 85, so below API 19 the push switch stays hidden
        // whatever the meta-data says.
        if(Build.VERSION.SDK_INT < 19) {
            ViewFindUtils.setVisibility(this, R.id.setting_push_switch, View.GONE);
        }

        // The constant is on the left, so a missing channel value just compares false. On the
        // "google" channel, this overrides the earlier visibility of the update and recommendation
        // rows.
        if("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(EasySettingActivity.this, "UMENG_CHANNEL"))) {
            ViewFindUtils.setVisibility(this, R.id.setting_check_update, View.GONE);
            ViewFindUtils.setVisibility(this, R.id.setting_app_recommend, View.GONE);
        }

        pushSwitch = ViewFindUtils.findView(this, R.id.setting_push_switch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The four cases: turning on with notifications allowed enables push; turning off
                // with notifications blocked disables push. A switch that disagrees with the
                // system setting sends the user to the notification settings page instead of
                // changing push.
                if(isChecked) {
                    if(PushNotificationUtils.areNotificationsEnabled(EasySettingActivity.this, EasySettingActivity.this.getPackageName())) {

                        PushAgentUtils.enable(getApplicationContext(), null);

                    } else {
                        // Request code 1234 is not checked in onActivityResult. The switch is
                        // corrected by onResume after the user comes back.
                        EasyPermission.startAppNotificationSettings(EasySettingActivity.this, 1234);
                    }
                } else {
                    if (!PushNotificationUtils.areNotificationsEnabled(EasySettingActivity.this, EasySettingActivity.this.getPackageName())) {

                        PushAgentUtils.disable(getApplicationContext(), null);

                    } else {
                        EasyPermission.startAppNotificationSettings(EasySettingActivity.this, 1234);
                    }
                }
            }
        });

        SwitchCompat goodsSearchDialogSwitch = ViewFindUtils.findView(this, R.id.setting_goods_search_dialog_switch);
        goodsSearchDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(EasySettingActivity.this, "goods_search_clipboard_dialog_enable", isChecked?"1":"0");

            }
        });
        // The listener is attached first, so if the saved value is "1", moving the switch from
        // unchecked to checked here writes "1" back to preferences. The default comes from a
        // string resource when nothing is stored.
        goodsSearchDialogSwitch.setChecked(TextUtils.equals(PreferencesUtils.get(this, "goods_search_clipboard_dialog_enable", getString(R.string.goods_search_clipboard_dialog_enable)), "1"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pushSwitch != null) {
            // CompoundButton notifies only on an actual change. If the system state differs from
            // the switch, the listener at 101 fires with the matching value and enables or
            // disables push. Otherwise nothing runs.
            pushSwitch.setChecked(PushNotificationUtils.areNotificationsEnabled(this, getPackageName()));
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated taps are dropped before any branch runs, so actions such as the share
        // dialog are not started twice.
        if(ClickUtils.isFastClick()) {
            return;
        }

        if(v.getId() == R.id.setting_check_update) {
            AppAgentUtils.onEvent(this, "setting_item_click", "检查更新");
            if(NetworkUtils.isConnected(this)) {
                ToastUtils.show(this, R.string.tips_check_update_begin);
                AutoUpdateHttpClient.autoUpdate(this, true);
            } else {
                ToastUtils.show(this, R.string.tips_no_network);
            }

        } else if(v.getId() == R.id.setting_clear_cache) {
            AppAgentUtils.onEvent(this, "setting_item_click", "清除缓存");

            // The cache is cleared only after WRITE_EXTERNAL_STORAGE is granted. Denial only shows
            // the rationale message.
            EasyPermission.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .start(new EasyPermission.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode, @NonNull List<String> permissions) {
                            // defer runs clearCache only at subscription, which subscribeOn moves
                            // to the io thread, keeping file deletion off the main thread. The -1
                            // is passed to clearCache as is.
                            Observable.defer(new Supplier<ObservableSource<String>>() {
                                @Override
                                public ObservableSource<String> get() throws Throwable {
                                    CacheUtils.clearCache(EasySettingActivity.this, CacheUtils.getCacheDir(EasySettingActivity.this), -1);
                                    // The emitted value is never used; it only signals completion
                                    // so the toast runs on the main thread.
                                    return Observable.just("");
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String integer) throws Throwable {
                                    ToastUtils.show(EasySettingActivity.this, R.string.tips_cache_clear_finish);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // A failure shows the same "finished" toast as success, so the
                                    // user sees one message either way.
                                    ToastUtils.show(EasySettingActivity.this, R.string.tips_cache_clear_finish);
                                }
                            });
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, @NonNull List<String> permissions) {
                            ToastUtils.show(EasySettingActivity.this, R.string.easypermission_rationale_dialog_message);
                        }
                    });

        } else if(v.getId() == R.id.setting_share) {
            AppAgentUtils.onEvent(this, "setting_item_click", "分享好友");

            // The loading dialog stays up during shortening and is dismissed first thing in the
            // callback.
            LoadingDialogFragment.newInstance().show(this);
            ShortUrlUtils.shorten(this, SocialUtils.getShareAppUrl(this), new Consumer<EasyObjectEvent<ShortUrl>>() {
                @Override
                public void accept(EasyObjectEvent<ShortUrl> event) throws Throwable {

                    LoadingDialogFragment.dismissCurrent(EasySettingActivity.this);

                    // The long URL is the fallback; the short URL replaces it only when the result
                    // code is 0. event.data is read in both cases.
                    String shareUrl = event.data.getLongUrl();
                    if(event.code == 0) {
                        shareUrl = event.data.getShortUrl();
                    }

                    String title = SocialUtils.getShareTitle(EasySettingActivity.this);
                    String description = SocialUtils.getShareDescription(EasySettingActivity.this);

                    // The "share_image" drawable is looked up by name, and an id above 0 means it
                    // exists. It is scaled to the screen's width and height in pixels, then passed
                    // with the share URL to build the bitmap attached to the shared link.
                    if(ResourceUtils.getDrawableId(EasySettingActivity.this, "share_image") > 0) {
                        Bitmap bitmap = ShareUtils.getShareQRCodeBitmap(EasySettingActivity.this, "", shareUrl, ImageUtils.getScaledBitmap(EasySettingActivity.this, ResourceUtils.getDrawableId(EasySettingActivity.this, "share_image"), EasySettingActivity.this.getResources().getDisplayMetrics().widthPixels, EasySettingActivity.this.getResources().getDisplayMetrics().heightPixels));
                        UMWeb web = new UMWeb(shareUrl, title, description, new UMImage(EasySettingActivity.this, bitmap));

                        SocialUtils.shareDisplayList(EasySettingActivity.this, web, null);
                    } else {
                        // Without that drawable, the link is shared with title and description
                        // only.
                        UMWeb web = new UMWeb(shareUrl, title, description, null);

                        SocialUtils.shareDisplayList(EasySettingActivity.this, web, null);

                    }

                }
            });
        } else if(v.getId() == R.id.setting_haoping) {
            AppAgentUtils.onEvent(this, "setting_item_click", "给个好评");
            // Opens this app's page in a market app through MarketUtils.
            MarketUtils.openAppDetail(this);
        } else if(v.getId() == R.id.setting_feedback) {
            AppAgentUtils.onEvent(this, "setting_item_click", "意见反馈");
            // The feedback screen is started by its class name string through EasyTypeAction, not
            // by a direct Intent.
            EasyTypeAction.startAction(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "");
        } else if(v.getId() == R.id.setting_contact) {
            AppAgentUtils.onEvent(this, "setting_item_click", "联系客服");
            // openQQGroupCard reports failure by returning false, and that case is shown as the
            // QQ-not-installed message.
            if(!ShareUtils.openQQGroupCard(this, null)) {
                ToastUtils.show(this, R.string.social_qq_not_install);
            }
        } else if(v.getId() == R.id.setting_app_recommend) {
            AppAgentUtils.onEvent(this, "setting_item_click", "猜你喜欢");
            // The page URL comes from the "url_ad_list" preference, falling back to the string
            // resource when nothing is stored.
            EasyTypeAction.startAction(this, getString(R.string.setting_app_recommend), "url", PreferencesUtils.get(this, "url_ad_list", getString(R.string.url_ad_list)));
        } else if(v.getId() == R.id.setting_about) {
            AppAgentUtils.onEvent(this, "setting_item_click", "关于");
            // The about screen is also launched by class name through EasyTypeAction.
            EasyTypeAction.startAction(this, "", "class", "com.dalviria.easyandroid.ui.EasyAboutActivity", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SocialUtils, which needs it to finish share flows started from the
        // share list.
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Social share resources tied to this activity are released after the superclass teardown.
        SocialUtils.release(this);
    }


}
