/*
 * Runs the login screen: account and lpwd sign-in, social-platform sign-in through the Umeng SDK,
 * a QQ web flow, and a one-time agreement dialog. Every login path shows a loading dialog, calls a
 * UserBaseHttpClient method, and passes the parsed reply to onEventMainThread. On success that
 * method closes the screen with RESULT_OK. A preference flag records when the QQ app config has
 * been swapped for the web one, and both finish(int, int) and onBackPressed swap it back before
 * leaving. onResume also closes the screen whenever a current user already exists, so a login that
 * completes through another screen ends this one too.
 */
package cn.drabevex.android.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

public class UserLoginActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Request codes for screens launched for a result. onActivityResult acts on
     * REQUEST_LOGIN_QQ_WEB and REQUEST_PHONE_CHECK_CODE; every other code goes to the social SDK.
     */
    public static final int REQUEST_LOGIN = 20051;
    public static final int REQUEST_LOGIN_QQ_WEB = 20052;
    public static final int REQUEST_PHONE_CHECK_CODE = 20053;

    private TitleBar mTitleBar;

    /**
     * Holds the account text, which is filled from the intent or from the saved account history.
     * On a successful ACCOUNT login it is read again and saved to that history.
     */
    private TextView mInputAccount;
    /**
     * Its tag, stored under its own view id, tracks whether the text is shown: null or "0" means
     * masked and "1" means plain.
     */
    private EditText mInputLpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);

        // An optional "tips" extra lets the caller show a message as the screen opens.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tips"))) {
            ToastUtils.show(this, getIntent().getStringExtra("tips"));
        }

        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mInputAccount = ViewFindUtils.findView(this, R.id.login_input_account);
        mInputLpwd = ViewFindUtils.findView(this, R.id.login_input_lpwd);

        // All twelve clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        ViewFindUtils.setOnClickListener(this, R.id.login_show_lpwd, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_show_account, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_input_login_btn, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_platform_weixin, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_platform_qq, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_platform_sina, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_platform_facebook, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_platform_twitter, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_register, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_forget, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_service_agreement, this);
        ViewFindUtils.setOnClickListener(this, R.id.login_service_policy, this);

        // The account picker button is shown only when at least one earlier account is saved. The
        // picker in onClick checks the list again before it opens.
        String[] accounts = UserBaseUtils.inputIdArray(this);
        if (accounts != null && accounts.length > 0) {
            ViewFindUtils.setVisible(this, R.id.login_show_account, true);
        }

        // The platform section heading is shown only if at least one of the six login types is
        // enabled. This keeps an empty heading off the screen when all social buttons are hidden.
        ViewFindUtils.setVisible(this, R.id.login_platform_title_layout, UserBaseUtils.isLoginTypeWeixinEnable(getApplicationContext()) || UserBaseUtils.isLoginTypeQQWebEnable(getApplicationContext())
                || UserBaseUtils.isLoginTypeQQEnable(getApplicationContext()) || UserBaseUtils.isLoginTypeSinaEnable(getApplicationContext())
                || UserBaseUtils.isLoginTypeFacebookEnable(getApplicationContext()) || UserBaseUtils.isLoginTypeTwitterEnable(getApplicationContext()));
        ViewFindUtils.setVisible(this, R.id.login_platform_weixin, UserBaseUtils.isLoginTypeWeixinEnable(getApplicationContext()));
        // One QQ button covers both the web and the native QQ login types. onClick picks the web
        // flow first when both are enabled.
        ViewFindUtils.setVisible(this, R.id.login_platform_qq, UserBaseUtils.isLoginTypeQQWebEnable(getApplicationContext()) || UserBaseUtils.isLoginTypeQQEnable(getApplicationContext()));
        ViewFindUtils.setVisible(this, R.id.login_platform_sina, UserBaseUtils.isLoginTypeSinaEnable(getApplicationContext()));
        ViewFindUtils.setVisible(this, R.id.login_platform_facebook, UserBaseUtils.isLoginTypeFacebookEnable(getApplicationContext()));
        ViewFindUtils.setVisible(this, R.id.login_platform_twitter, UserBaseUtils.isLoginTypeTwitterEnable(getApplicationContext()));

        mTitleBar.setTitle(R.string.user_login_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        // A userId passed in the intent takes priority. Without one, the last entry of the saved
        // account list is prefilled; for a list like [a, b, c] that is c. An empty or null list
        // leaves the field blank.
        String userId = getIntent().getStringExtra("userId");
        if (!TextUtils.isEmpty(userId)) {
            mInputAccount.setText(userId);
        } else {
            List<String> ids = UserBaseUtils.inputIdList(this);
            if (ids != null && ids.size() > 0) {
                mInputAccount.setText(ids.get(ids.size() - 1));
            }
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // The agreement dialog appears only when the "user_login_policy_dialog" preference is
        // exactly "1" and the stored policy vercode is greater than the accepted one. For example,
        // vercode 3 with allow 2 shows it. With both at the default 0 it stays hidden.
        if (TextUtils.equals(PreferencesUtils.get(this, "user_login_policy_dialog", ""), "1")) {
            // 显示隐私政策
            if (PreferencesUtils.get(this, "policy_agreement_vercode", 0) > PreferencesUtils.get(this, "policy_agreement_allow_vercode", 0)) {
                // The message is the local tip text, or the default string when none is stored,
                // passed through the Hanzi converter. Two clickable, colored links are appended to
                // it, and each opens its document through EasyTypeAction.
                Spanny tips = new Spanny(HanziFantiUtils.convert(this, PreferencesUtils.getLocal(this, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message))))
                        .append(getString(R.string.user_login_policy_dialog_agree_tips))
                        .append(getString(R.string.about_service_agreement), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                EasyTypeAction.startAction(UserLoginActivity.this, getString(R.string.about_service_agreement),
                                        "url", getString(R.string.url_service_agreement));
                            }
                        })
                        .append(getString(R.string.user_login_policy_agreement_tips_and))
                        .append(getString(R.string.about_service_policy), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.easy_action_color)), new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                EasyTypeAction.startAction(UserLoginActivity.this, getString(R.string.about_service_policy),
                                        "url", getString(R.string.url_service_policy));
                            }
                        });
                int padding = DimenUtils.dp2px(UserLoginActivity.this, 10);
                TextView textView = new TextView(UserLoginActivity.this);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                // LinkMovementMethod is required for the ClickableSpan links in the text to react
                // to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLineSpacing(0, 1.2f);
                textView.setTextColor(ContextCompat.getColor(UserLoginActivity.this, R.color.easy_item_text));
                // The size comes in pixels from getDimension, so COMPLEX_UNIT_PX stops it from
                // being scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
                textView.setText(tips);
                new AlertDialog.Builder(UserLoginActivity.this)
                        .setTitle(R.string.dialog_notice)
                        .setView(textView)
                        .setPositiveButton(R.string.user_login_policy_dialog_agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Agreeing copies the current vercode into the accepted one. After
                                // that the vercode > allow check is false, so the dialog stays
                                // away until the vercode grows. For example, 3 > 3 is false.
                                PreferencesUtils.set(UserLoginActivity.this, "policy_agreement_allow_vercode", PreferencesUtils.get(UserLoginActivity.this, "policy_agreement_vercode", 0));
                            }
                        })
                        .setNegativeButton(R.string.user_login_policy_dialog_not_agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refusing closes the login screen. setCancelable(false) below
                                // means this button and the agree button are the only ways out of
                                // the dialog.
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The false argument is passed through unchanged, and any non-null user counts as logged
        // in. The screen then closes with a fade instead of the default transition.
        if (UserBaseUtils.getCurUser(this, false) != null) {
            setResult(RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * 获取用户资料
     */
    public void getPlatformInfo(final SHARE_MEDIA platform) {
        // Returns early once the activity is destroyed, so no auth flow starts that would call
        // back into a dead screen.
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }

        AppAgentUtils.onEvent(UserLoginActivity.this, "SOCIAL_OAUTH", "" + platform.name());
        SocialUtils.getPlatformInfo(UserLoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                ToastUtils.show(UserLoginActivity.this, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // A null result map is treated as a failure and only shows the social error toast.
                if (map != null) {
                    // For SINA, a location such as "A B" is split on a space into province A and
                    // city B. Any other number of parts leaves both keys untouched.
                    if (share_media == SHARE_MEDIA.SINA && map.containsKey("location")) {
                        String[] locations = map.get("location").split(" ");
                        if (locations != null && locations.length == 2) {
                            map.put("province", locations[0]);
                            map.put("city", locations[1]);
                        }
                    }
                    // The gender value is rewritten in place: the first known string becomes "1",
                    // the second becomes "2", and a missing or other value becomes "0". As a
                    // result, the saved preference and the gender sent to the server are always
                    // one of these codes.
                    if (map.containsKey("gender") && TextUtils.equals(map.get("gender"), "男")) {
                        map.put("gender", "1");
                    } else if (map.containsKey("gender") && TextUtils.equals(map.get("gender"), "女")) {
                        map.put("gender", "2");
                    } else {
                        map.put("gender", "0");
                    }
                    // Every field, including the rewritten gender and the added province and city,
                    // is saved as "social_<PLATFORM>_<key>". For example, uid from WEIXIN is
                    // stored under "social_WEIXIN_uid".
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        PreferencesUtils.set(UserLoginActivity.this, "social_" + share_media.name() + "_" + entry.getKey(), entry.getValue());
                    }

                    // Each field below falls back to an empty string when it is missing or empty,
                    // so socialLogin never receives null for them.
                    String accessToken = "";
                    if (map.containsKey("accessToken") && !TextUtils.isEmpty(map.get("accessToken"))) {
                        accessToken = map.get("accessToken");
                    }
                    String refreshToken = "";
                    if (map.containsKey("refreshToken") && !TextUtils.isEmpty(map.get("refreshToken"))) {
                        refreshToken = map.get("refreshToken");
                    }
                    String uid = "";
                    if (map.containsKey("uid") && !TextUtils.isEmpty(map.get("uid"))) {
                        uid = map.get("uid");
                    }
                    String unionid = "";
                    if (map.containsKey("unionid") && !TextUtils.isEmpty(map.get("unionid"))) {
                        unionid = map.get("unionid");
                    }
                    String openid = "";
                    // openid prefers unionid and falls back to uid. For example, unionid "" with
                    // uid "42" gives openid "42", and both are still sent separately.
                    if (!TextUtils.isEmpty(unionid)) {
                        openid = unionid;
                    } else {
                        openid = uid;
                    }

                    String name = "";
                    if (map.containsKey("name") && !TextUtils.isEmpty(map.get("name"))) {
                        name = map.get("name");
                    }
                    String iconurl = "";
                    if (map.containsKey("iconurl") && !TextUtils.isEmpty(map.get("iconurl"))) {
                        iconurl = map.get("iconurl");
                    }
                    String gender = "";
                    if (map.containsKey("gender") && !TextUtils.isEmpty(map.get("gender"))) {
                        gender = map.get("gender");
                    }
                    String province = "";
                    if (map.containsKey("province") && !TextUtils.isEmpty(map.get("province"))) {
                        province = map.get("province");
                    }
                    String city = "";
                    if (map.containsKey("city") && !TextUtils.isEmpty(map.get("city"))) {
                        city = map.get("city");
                    }

                    // The loading dialog opened here is closed by onEventMainThread or by a back
                    // press.
                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(UserLoginActivity.this);
                    UserBaseHttpClient.socialLogin(UserLoginActivity.this, accessToken, refreshToken, uid, unionid, openid, platform.name(), name, iconurl, gender, province, city,
                            new Consumer<JsonObject>() {
                                @Override
                                public void accept(JsonObject json) throws Throwable {
                                    // The reply is parsed with the platform name as the login
                                    // flag. The result then goes through the same success and
                                    // failure handling as every other login path.
                                    onEventMainThread(UserBaseUtils.parseUserLogin(UserLoginActivity.this, json, platform.name(), true));
                                }
                            });
                } else {
                    ToastUtils.show(UserLoginActivity.this, R.string.tips_login_social_error);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // The SDK error message is shown as is. The "" + prefix turns a null message into
                // the text "null" instead of failing.
                ToastUtils.show(UserLoginActivity.this, "" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(UserLoginActivity.this, R.string.tips_login_social_cancel);
            }
        });
    }

    /**
     * Handles the result of every login path. It first closes the loading dialog, and code 0
     * counts as success. On failure only the server message is shown and the screen stays open.
     */
    public void onEventMainThread(UserBaseHttpClient.UserLoginEvent event) {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        LoadingDialogFragment.dismissCurrent(this);
        if (event.code == 0) {
            // Only ACCOUNT logins add the typed account to the saved history. That history feeds
            // the prefill in onCreate and the account picker.
            if (TextUtils.equals(event.flag, "ACCOUNT") && !TextUtils.isEmpty(mInputAccount.getText())) {
                UserBaseUtils.inputIdAdd(this, mInputAccount.getText().toString());
            }
            // Records the sign-in under the login flag and user id, then enables push, before the
            // screen closes with RESULT_OK.
            AppAgentUtils.onProfileSignIn("" + event.flag, event.user.getUserId());
            PushAgentUtils.enable(getApplicationContext(), null);
            ToastUtils.show(this, R.string.tips_login_success);
            setResult(RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            ToastUtils.show(this, "" + event.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ web page and the phone check-code screen share the same handling. A cancel clears
        // any current user. RESULT_OK logs in with the token they leave behind, under the flag
        // "TOKEN".
        if (requestCode == REQUEST_LOGIN_QQ_WEB) {
            if (resultCode == RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(this);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(this);
                UserBaseHttpClient.tokenLogin(UserLoginActivity.this, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        onEventMainThread(UserBaseUtils.parseUserLogin(UserLoginActivity.this, jsonObject, "TOKEN", false));
                    }
                });
                // These returns keep handled results away from the social SDK. For other result
                // codes of these two requests, and for every other request, the result falls
                // through to SocialUtils.
                return;
            }
        } else if (requestCode == REQUEST_PHONE_CHECK_CODE) {
            if (resultCode == RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(this);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(this);
                UserBaseHttpClient.tokenLogin(UserLoginActivity.this, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        onEventMainThread(UserBaseUtils.parseUserLogin(UserLoginActivity.this, jsonObject, "TOKEN", false));
                    }
                });
                return;
            }
        }
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the social helper drop what it holds for this activity, so it does not outlive the
        // screen.
        SocialUtils.release(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped. This stops double logins or
        // stacked dialogs.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.login_show_lpwd) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "SHOW_PWD_CLICK");
            // Switches between plain and masked text based on the tag state. Changing the input
            // type moves the cursor, so it is put back at the end each time. The toggle's selected
            // state drives its icon.
            if (mInputLpwd.getTag(R.id.login_input_lpwd) == null || mInputLpwd.getTag(R.id.login_input_lpwd).toString().equals("0")) {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT);
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "1");
                // 更改图标
                ViewFindUtils.setSelected(this, R.id.login_show_lpwd, true);
            } else {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "0");
                // 更改图标
                ViewFindUtils.setSelected(this, R.id.login_show_lpwd, false);
            }
        } else if (v.getId() == R.id.login_show_account) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "SHOW_ACCOUNT_CLICK");
            // The history is read again here instead of reusing the array from onCreate, so it
            // reflects any accounts added since then. The chosen index maps straight back into the
            // same array.
            final String[] array = UserBaseUtils.inputIdArray(this);
            if (array == null || array.length < 1) {
                return;
            }
            EasyAlertDialogFragment.newInstance().title(R.string.tips_login_dialog_show_account).items(array, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                    mInputAccount.setText(array[which]);
                }
            }).show(this);
        } else if (v.getId() == R.id.login_input_login_btn) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_ACCOUNT_CLICK");
            String account = mInputAccount.getText().toString();
            String lpwd = mInputLpwd.getText().toString();
            // Checks run in order: account present, lpwd present, then lpwd length of at least 8.
            // For example, "abc1234" has 7 characters and is rejected. Each failure focuses the
            // field it concerns.
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(this, R.string.user_login_input_account_hint);
                mInputAccount.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(lpwd)) {
                ToastUtils.show(this, R.string.user_login_input_lpwd_hint);
                mInputLpwd.requestFocus();
                return;
            }
            if (lpwd.length() < 8) {
                ToastUtils.show(this, R.string.user_login_input_lpwd_length_error);
                mInputLpwd.requestFocus();
                return;
            }

            LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(UserLoginActivity.this);
            UserBaseHttpClient.userLogin(UserLoginActivity.this, account, lpwd, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    onEventMainThread(UserBaseUtils.parseUserLogin(UserLoginActivity.this, jsonObject, "ACCOUNT", true));
                }
            });
        } else if (v.getId() == R.id.login_platform_weixin) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN");
            getPlatformInfo(SHARE_MEDIA.WEIXIN);
        } else if (v.getId() == R.id.login_platform_qq) {
            // With web QQ enabled, a non-empty web appid switches the SDK to the web app config.
            // It also sets the changed flag so the app config is restored on exit. Without that
            // appid, a web page opens for a result under REQUEST_LOGIN_QQ_WEB.
            if (UserBaseUtils.isLoginTypeQQWebEnable(UserLoginActivity.this)) {
                AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ_WEB");
                AppAgentUtils.onEvent(UserLoginActivity.this, "SOCIAL_OAUTH", "QQ_WEB");
                if (!TextUtils.isEmpty(PreferencesUtils.get(this, "social_qq_web_appid", getString(R.string.social_qq_web_appid)))) {
                    PreferencesUtils.set(UserLoginActivity.this, "sp_social_qq_appid_changed", "1");
                    PlatformConfig.setQQZone(ConfigUtils.getConfig(getApplicationContext(), "social_qq_web_appid"), ConfigUtils.getDecryptConfig(getApplicationContext(), "social_qq_web_appsecret"));
                    getPlatformInfo(SHARE_MEDIA.QQ);
                } else {
                    EasyTypeAction.startAction(this, "QQ登录", "url", EasyHttp.getUrl(this, getString(R.string.url_login_qq_web)).toString(), "", REQUEST_LOGIN_QQ_WEB);
                }
            } else if (UserBaseUtils.isLoginTypeQQEnable(UserLoginActivity.this)) {
                AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ");
                getPlatformInfo(SHARE_MEDIA.QQ);
            }
        } else if (v.getId() == R.id.login_platform_sina) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_SINA");
            getPlatformInfo(SHARE_MEDIA.SINA);
        } else if (v.getId() == R.id.login_platform_facebook) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_FACEBOOK");
            getPlatformInfo(SHARE_MEDIA.FACEBOOK);
        } else if (v.getId() == R.id.login_platform_twitter) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "LOGIN_PLATFORM_TWITTER");
            getPlatformInfo(SHARE_MEDIA.TWITTER);
        } else if (v.getId() == R.id.login_register) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "PHONE_REGISTER_CLICK");
            // The register, reset, agreement and policy links each open a URL built by
            // EasyHttp.getUrl from a string resource. None of them returns a result to this
            // screen.
            EasyTypeAction.startAction(this, getString(R.string.user_login_register), "url", EasyHttp.getUrl(this, getString(R.string.url_login_phone_sign_up)).toString());
        } else if (v.getId() == R.id.login_forget) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "PHONE_FORGET_CLICK");
            EasyTypeAction.startAction(this, getString(R.string.user_login_forget), "url", EasyHttp.getUrl(this, getString(R.string.url_login_pwd_rest)).toString());
        } else if (v.getId() == R.id.login_service_agreement) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "SERVICE_AGREEMENT_CLICK");
            EasyTypeAction.startAction(this, getString(R.string.about_service_agreement), "url", EasyHttp.getUrl(this, getString(R.string.url_service_agreement)).toString());
        } else if (v.getId() == R.id.login_service_policy) {
            AppAgentUtils.onEvent(this, "LOGIN_CLICK", "SERVICE_POLICY_CLICK");
            EasyTypeAction.startAction(this, getString(R.string.about_service_policy), "url", EasyHttp.getUrl(this, getString(R.string.url_service_policy)).toString());
        }
    }


    @Override
    public void finish(int enterAnim, int exitAnim) {
        // When the QQ config was swapped for the web login, this clears the flag and restores the
        // app QQ id and secret before closing. That way the swap never outlasts this screen.
        if (TextUtils.equals(PreferencesUtils.get(UserLoginActivity.this, "sp_social_qq_appid_changed", "0"), "1")) {
            PreferencesUtils.set(UserLoginActivity.this, "sp_social_qq_appid_changed", "0");
            PlatformConfig.setQQZone(ConfigUtils.getConfig(getApplicationContext(), "social_qq_appid"), ConfigUtils.getDecryptConfig(getApplicationContext(), "social_qq_appsecret"));
        }
        super.finish(enterAnim, exitAnim);
    }

    @Override
    public void onBackPressed() {
        // Closes any loading dialog and resets a swapped QQ config, like finish(int, int) does. It
        // then reports RESULT_CANCELED so the caller knows no login happened.
        LoadingDialogFragment.dismissCurrent(this);
        if (TextUtils.equals(PreferencesUtils.get(UserLoginActivity.this, "sp_social_qq_appid_changed", "0"), "1")) {
            PreferencesUtils.set(UserLoginActivity.this, "sp_social_qq_appid_changed", "0");
            PlatformConfig.setQQZone(ConfigUtils.getConfig(getApplicationContext(), "social_qq_appid"), ConfigUtils.getDecryptConfig(getApplicationContext(), "social_qq_appsecret"));
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
