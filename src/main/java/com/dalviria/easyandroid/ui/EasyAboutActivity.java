/*
 * Shows an about screen with the app version, social account rows and document links, and adds a
 * debug menu to the title bar. onCreate fills each row through setText, which hides a row whose
 * value is blank and otherwise registers the activity's shared onClick. onClick routes by view id,
 * opening links through EasyTypeAction or social apps through ShareUtils. The title bar's right
 * action builds its menu labels on every tap, and the dialog callback acts on the text of the
 * clicked label. Activity results and teardown are forwarded to SocialUtils.
 */
package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.system.PushNotificationUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class EasyAboutActivity extends ShareTokenActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // 设置titlebar
        TitleBar mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.setting_about);
            mTitleBar.setLeftAction(new TitleBar.BackAction(this));
            // The right action has an empty title, and its menu is rebuilt on every tap, so the
            // token entries reflect the preferences stored at that moment.
            mTitleBar.setRightAction(new TitleBar.AbstractAction("") {
                @Override
                public void performAction(View view) {
                    // The dialog callback looks up entries in this same list, so each label added
                    // here must match one of the equality checks in onClick below.
                    final List<String> list = new ArrayList<>();
                    list.add("复制设备号");
                    list.add("测试推送");
                    list.add("启动推送");
                    // A missing preference comes back as the "" default, so its entry is left out
                    // of the menu.
                    if (!TextUtils.isEmpty(PreferencesUtils.get(EasyAboutActivity.this, "social_weixin_accesstoken", ""))) {
                        list.add("微信AccessToken");
                    }
                    if (!TextUtils.isEmpty(PreferencesUtils.get(EasyAboutActivity.this, "social_qq_accesstoken", ""))) {
                        list.add("QQ AccessToken");
                    }
                    if (!TextUtils.isEmpty(PreferencesUtils.get(EasyAboutActivity.this, "social_sina_accesstoken", ""))) {
                        list.add("微博AccessToken");
                    }
                    EasyAlertDialogFragment.newInstance()
                            .items(list.toArray(new String[list.size()])
                                    , new EasyAlertDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                                            // Entries are matched by label rather than by index
                                            // because the optional token entries shift positions;
                                            // with only a QQ token stored, index 3 is the QQ
                                            // entry.
                                            if (TextUtils.equals(list.get(which), "复制设备号")) {
                                                // Concatenating with "" turns a null metadata value
                                                // into the text "null" rather than failing.
                                                String channel = "" + PackageManagerUtils.getMetaDataValue(EasyAboutActivity.this, "UMENG_CHANNEL");
                                                String deviceToken = PushAgentUtils.getDeviceToken(EasyAboutActivity.this.getApplicationContext());
                                                // The clipboard is written only when a device token
                                                // exists, but the toast below is shown either way
                                                // and then contains an empty token.
                                                if (!TextUtils.isEmpty(deviceToken)) {
                                                    ClipboardUtils.copyToClipboard(EasyAboutActivity.this, channel + "_" + deviceToken);
                                                }
                                                ToastUtils.show(EasyAboutActivity.this, "设备号已复制 " + channel + "_" + deviceToken);
                                            }
                                            if (TextUtils.equals(list.get(which), "测试推送")) {
                                                // Sends a test push to this device's own token with
                                                // "go_app" as one of its arguments. On success the
                                                // event's message is shown; a failure reaches the
                                                // empty error consumer and shows nothing.
                                                PushHttpClient.pushSend(EasyAboutActivity.this,
                                                        "测试推送",
                                                        "你收到了一条推送消息",
                                                        PushAgentUtils.getDeviceToken(EasyAboutActivity.this),
                                                        "", "go_app", "", "")
                                                        .observeToEasyBase()
                                                        .subscribe(new Consumer<EasyBaseEvent>() {
                                                            @Override
                                                            public void accept(EasyBaseEvent bean) throws Throwable {
                                                                ToastUtils.show(EasyAboutActivity.this, bean.message);
                                                            }
                                                        }, new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable e) throws Throwable {
                                                            }
                                                        })
                                                ;
                                            }
                                            if (TextUtils.equals(list.get(which), "启动推送")) {
                                                // When notifications are allowed for this package,
                                                // the push agent is enabled; otherwise the system
                                                // notification settings for the app are opened with
                                                // request code 1234.
                                                if (PushNotificationUtils.areNotificationsEnabled(EasyAboutActivity.this, getPackageName())) {
                                                    PushAgentUtils.enable(getApplicationContext(), null);
                                                } else {
                                                    EasyPermission.startAppNotificationSettings(EasyAboutActivity.this, 1234);
                                                }
                                            }
                                            // Each token is read again from preferences when
                                            // clicked, so the copied value is the one stored now,
                                            // not the one seen when the menu was built.
                                            if (TextUtils.equals(list.get(which), "微信AccessToken")) {
                                                ClipboardUtils.copyToClipboard(EasyAboutActivity.this, PreferencesUtils.get(EasyAboutActivity.this, "social_weixin_accesstoken", ""));
                                                ToastUtils.show(EasyAboutActivity.this, "复制成功");
                                            }
                                            if (TextUtils.equals(list.get(which), "QQ AccessToken")) {
                                                ClipboardUtils.copyToClipboard(EasyAboutActivity.this, PreferencesUtils.get(EasyAboutActivity.this, "social_qq_accesstoken", ""));
                                                ToastUtils.show(EasyAboutActivity.this, "复制成功");
                                            }
                                            if (TextUtils.equals(list.get(which), "微博AccessToken")) {
                                                ClipboardUtils.copyToClipboard(EasyAboutActivity.this, PreferencesUtils.get(EasyAboutActivity.this, "social_sina_accesstoken", ""));
                                                ToastUtils.show(EasyAboutActivity.this, "复制成功");
                                            }
                                        }
                                    }).show(EasyAboutActivity.this);
                }
            });
        }

        // 服务协议点击事件
        ViewFindUtils.setOnClickListener(this, R.id.about_service_agreement, this);
        // These two rows are registered again inside setText below whenever their URL string is
        // not blank.
        ViewFindUtils.setOnClickListener(this, R.id.about_service_policy, this);

        // The version label is "v " plus versionName; for example, "1.2.0" becomes "v 1.2.0".
        ViewFindUtils.setText(this, R.id.about_app_version, "v " + PackageManagerUtils.getPackageInfo(this).versionName);

        // Values come from ConfigUtils, and a blank value hides its row through setText.
        setText(R.id.about_weixin, getString(R.string.about_weixin_tip), ConfigUtils.getConfig(this, "weixin_name"));
        setText(R.id.about_weibo, getString(R.string.about_weibo_tip), ConfigUtils.getConfig(this, "weibo_name"));
        setText(R.id.about_qq_group, getString(R.string.about_qq_group_tip), ConfigUtils.getConfig(this, "qq_group_number"));
        // These three values are URLs, so setText shows only the title for them; a click opens the
        // URL in onClick.
        setText(R.id.about_website, getString(R.string.about_website_tip), getString(R.string.url_website));
        setText(R.id.about_service_agreement, getString(R.string.about_service_agreement),getString(R.string.url_service_agreement));
        setText(R.id.about_service_policy, getString(R.string.about_service_policy), getString(R.string.url_service_policy));

        ViewFindUtils.setText(this, R.id.about_app_desc, getString(R.string.about_app_desc));
    }

    /**
     * Trimming is used only for the blank check; the untrimmed text is what gets displayed. Text
     * that URLUtil treats as an http or https URL shows only the title, while other text shows
     * "title : text", for example "Weixin : abc", or just the text when the title is empty. Every
     * row that stays visible gets this activity as its click listener.
     */
    public void setText(int resId, String title, String text) {
        if (!TextUtils.isEmpty(text.trim())) {
            if (URLUtil.isNetworkUrl(text)) {
                ViewFindUtils.setText(this, resId, TextUtils.isEmpty(title) ? "" : title);
            } else {
                ViewFindUtils.setText(this, resId, !TextUtils.isEmpty(title) ? title + " : " + text : text);
            }
            ViewFindUtils.setOnClickListener(this, resId, this);
        } else {
            ViewFindUtils.setVisibility(this, resId, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any routing.
        if (ClickUtils.isFastClick()) return;
        // The website, agreement and policy rows open their URL string resources as a "url" action
        // titled with the row's label.
        if (v.getId() == R.id.about_website) {
            EasyTypeAction.startAction(this, getString(R.string.about_website_tip), "url", getString(R.string.url_website));
        }
        else if (v.getId() == R.id.about_service_agreement) {
            EasyTypeAction.startAction(this, getString(R.string.about_service_agreement), "url", getString(R.string.url_service_agreement));
        }
        else if (v.getId() == R.id.about_service_policy) {
            EasyTypeAction.startAction(this, getString(R.string.about_service_policy), "url", getString(R.string.url_service_policy));
        }
        else if (v.getId() == R.id.about_weixin) {
            // A true result from openWeixin shows the tips_weixin_copyed message; a false result
            // shows the not-installed message.
            if (ShareUtils.openWeixin(this, null)) {
                ToastUtils.show(this, R.string.tips_weixin_copyed);
            } else {
                ToastUtils.show(this, R.string.social_weixin_not_install);
            }
        }
        else if (v.getId() == R.id.about_weibo) {
            // For Weibo and QQ, a toast appears only when opening the profile or group card fails.
            if (!ShareUtils.openWeiboProfileInfo(this, null)) {
                ToastUtils.show(this, R.string.social_weibo_not_install);
            }
        }
        else if (v.getId() == R.id.about_qq_group) {
            if (!ShareUtils.openQQGroupCard(this, null)) {
                ToastUtils.show(this, R.string.social_qq_not_install);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to SocialUtils after the superclass has handled them.
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever SocialUtils holds for this activity once the activity is destroyed.
        SocialUtils.release(this);
    }
}
