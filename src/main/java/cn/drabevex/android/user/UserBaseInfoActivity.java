/*
 * Shows the signed-in user's profile and sends each row tap to an edit flow. Most rows open a web
 * edit page with REQUEST_USER_INFO_UPDATE, gender is changed in place through an HTTP update, and
 * the avatar goes through image selection, compression, square crop and upload. Every path that
 * may change the profile ends in refreshUserInfo, which re-reads the cached user from
 * UserBaseUtils and fills the views. Results from edit pages call onRefresh, which logs in again
 * by token before redrawing. Logout clears the stored user, sets RESULT_EXIT and finishes.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.compressor.Compressor;
import com.dalviria.easyandroid.crop.Crop;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.file.FileProviderUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class UserBaseInfoActivity extends ShareTokenActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to each web edit page. It matches no explicit branch in
     * onActivityResult, so it reaches the last branch, which refreshes by token login.
     */
    public static final int REQUEST_USER_INFO_UPDATE = 20041;
    /**
     * Result code set by onEventMainThread on sign-out so the caller can see the user left.
     * onActivityResult also compares it against the request code.
     */
    public static final int RESULT_EXIT = 20053;

    TitleBar mTitleBar;
    RefreshLayout mRefreshLayout;
    ImageView mAvatarImage;
    TextView mUserIdText;
    TextView mNickNameText;
    TextView mGenderText;
    TextView mSignatureText;
    TextView mPhoneText;
    TextView mLpwdText;
    TextView mMasterIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user, getCurUser also launches the login screen. This activity then finishes
        // before setContentView, so no views are bound, which is why onPause null-checks
        // mRefreshLayout.
        if (UserBaseUtils.getCurUser(this) == null) {
            this.finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_info_activity);

        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mAvatarImage = ViewFindUtils.findView(this, R.id.user_info_my_avatar);
        mNickNameText = ViewFindUtils.findView(this, R.id.user_info_nick_name);
        mGenderText = ViewFindUtils.findView(this, R.id.user_info_gender);
        mSignatureText = ViewFindUtils.findView(this, R.id.user_info_signature);
        mUserIdText = ViewFindUtils.findView(this, R.id.user_info_userid);
        mPhoneText = ViewFindUtils.findView(this, R.id.user_info_phone);
        mLpwdText = ViewFindUtils.findView(this, R.id.user_info_lpwd);
        mMasterIdText = ViewFindUtils.findView(this, R.id.user_info_master_id);

        ViewFindUtils.setOnClickListener(this, R.id.user_info_my_avatar_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_userid_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_gender_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_nick_name_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_signature_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_phone_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_lpwd_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_master_id_layout, this);
        ViewFindUtils.setOnClickListener(this, R.id.user_info_logout, this);

        // Pull-to-refresh is off; the spinner is only driven from onActivityResult and onRefresh.
        mRefreshLayout.setRefreshEnabled(false);

        // The master-id row shows only when the preference flag is "1"; the default "0" hides it.
        ViewFindUtils.setVisible(this, R.id.user_info_master_id_layout, TextUtils.equals(PreferencesUtils.get(this, "user_info_master_id_layout_visible", "0"), "1"));

        mTitleBar.setTitle(R.string.user_info_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        refreshUserInfo();
    }

    /**
     * Fills every row from the cached user. Gender 1 and 2 map to their strings and any other
     * value, such as 0, shows the empty hint. With no user, the method dismisses any loading
     * dialog and backs out; getCurUser has already started the login screen by then.
     */
    public void refreshUserInfo() {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {
            GlideUtils.with(this).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(mAvatarImage);

            mUserIdText.setText(user.getUserId());
            mNickNameText.setText(user.getNickName());
            mGenderText.setText(user.getGender() == 1 ? R.string.user_info_gender_1 : (user.getGender() == 2 ? R.string.user_info_gender_2 : R.string.user_info_hint_empty));
            mPhoneText.setText(user.getPhone());
            mSignatureText.setText(user.getSignature());
            // When the password value is "0" the text is not set, so the row keeps whatever it
            // showed before.
            if (!TextUtils.equals(user.getLpwd(), "0")) {
                mLpwdText.setText(R.string.user_info_hint_non_empty);
            }
            if (UserBaseUtils.hasMasterId(this)) {
                mMasterIdText.setText(R.string.user_info_hint_non_empty);
            } else {
                mMasterIdText.setText("");
            }
        } else {
            LoadingDialogFragment.dismissCurrent(this);
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any id check, so a double tap cannot open two
        // editors.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The checks are separate ifs, but the ids are distinct, so at most one handler runs per
        // tap.
        if (v.getId() == R.id.user_info_my_avatar_layout) {
            onAvatarClick(v);
        }
        if (v.getId() == R.id.user_info_userid_layout) {
            ToastUtils.show(this, R.string.tips_user_id_can_not_modify);
        }
        if (v.getId() == R.id.user_info_gender_layout) {
            onGenderClick(v);
        }
        if (v.getId() == R.id.user_info_nick_name_layout) {
            onNickNameClick(v);
        }
        if (v.getId() == R.id.user_info_signature_layout) {
            onSignatureClick(v);
        }
        if (v.getId() == R.id.user_info_phone_layout) {
            onPhoneClick(v);
        }
        if (v.getId() == R.id.user_info_lpwd_layout) {
            onLpwdClick(v);
        }
        if (v.getId() == R.id.user_info_master_id_layout) {
            onMasterLayoutClick(v);
        }
        if (v.getId() == R.id.user_info_logout) {
            onExitClick(v);
        }
    }

    public void onAvatarClick(View v) {
        AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "AVATAR_EDIT");
        ImageSelector.create().showCamera(true).start(this);
    }

    public void onNickNameClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {
            AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "NICK_NAME_EDIT");

            // Builds the update page URL with title, key "nickName" and the current nickname
            // URL-encoded as content. The page's result returns with REQUEST_USER_INFO_UPDATE.
            EasyTypeAction.startAction(this, getString(R.string.user_info_set_nickname), "url", EasyHttp.getUrl(this, getString(R.string.url_user_info_update)).param("title", getString(R.string.user_info_set_nickname)).param("key", "nickName").param("content", Uri.encode(user.getNickName())).toString(), "", REQUEST_USER_INFO_UPDATE);
        }
    }

    public void onGenderClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {
            String genderEditAble = PreferencesUtils.get(this, "user_gender_editable", "0");

            // The toast appears whenever the flag is not "1", even when the picker still opens
            // below.
            if (!TextUtils.equals(genderEditAble, "1")) {
                ToastUtils.show(this, R.string.tips_user_gender_can_not_modify);
            }

            // Returns only for an already-set gender that is locked. For example, gender 0 with
            // flag "0" shows the toast and still opens the picker.
            if (user.getGender() > 0 && !TextUtils.equals(genderEditAble, "1")) {
                return;
            }
            AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "GENDER_CLICK");

            final String[] genders = new String[]{getString(R.string.user_info_gender_1), getString(R.string.user_info_gender_2)};
            EasyAlertDialogFragment.newInstance().title(R.string.user_info_gender_choose).items(genders, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                    LoadingDialogFragment.newInstance().show(UserBaseInfoActivity.this);
                    // which is the 0-based index into genders, so adding 1 sends "1" or "2", the
                    // same values refreshUserInfo maps back to text.
                    UserBaseHttpClient.userUpdate(UserBaseInfoActivity.this, "gender", "" + (which + 1)).observeToJson().subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject obj) throws Throwable {
                            // On success parseUserLogin stores the returned user, so the
                            // refreshUserInfo call below shows the new gender. It always returns
                            // an event, so event.message is read without a check.
                            UserBaseHttpClient.UserLoginEvent event = UserBaseUtils.parseUserLogin(UserBaseInfoActivity.this, obj, "", false);
                            LoadingDialogFragment.dismissCurrent(UserBaseInfoActivity.this);
                            ToastUtils.show(UserBaseInfoActivity.this, "" + event.message);

                            refreshUserInfo();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // On failure the loading dialog is closed and the error logged; no
                            // toast appears and the views stay unchanged.
                            LoadingDialogFragment.dismissCurrent(UserBaseInfoActivity.this);
                            LogUtils.e(throwable, throwable.getMessage());
                        }
                    });
                }
            }).show(UserBaseInfoActivity.this);
        }
    }

    public void onSignatureClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {
            AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "SIGNATURE_EDIT");

            // Same flow as the nickname edit, with key "signature".
            EasyTypeAction.startAction(this, getString(R.string.user_info_set_signature), "url", EasyHttp.getUrl(this, getString(R.string.url_user_info_update)).param("title", getString(R.string.user_info_set_signature)).param("key", "signature").param("content", Uri.encode(user.getSignature())).toString(), "", REQUEST_USER_INFO_UPDATE);
        }
    }

    public void onPhoneClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {

            // With no phone, the bind page opens at once. With a phone, a confirmation dialog
            // comes first, and only OK opens the same bind page.
            if (TextUtils.isEmpty(user.getPhone())) {
                AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "PHONE_BIND");
                EasyTypeAction.startAction(this, getString(R.string.user_info_phone_bind), "url", EasyHttp.getUrl(this, getString(R.string.url_login_phone_bind)).toString(), "", REQUEST_USER_INFO_UPDATE);
            } else {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_info_phone_change_bind_tips).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                        AppAgentUtils.onEvent(UserBaseInfoActivity.this, "USER_INFO_CLICK", "PHONE_CHANGE_BIND");
                        EasyTypeAction.startAction(UserBaseInfoActivity.this, getString(R.string.user_info_phone_bind), "url", EasyHttp.getUrl(UserBaseInfoActivity.this, getString(R.string.url_login_phone_bind)).toString(), "", REQUEST_USER_INFO_UPDATE);
                    }
                }).negativeButton(android.R.string.cancel, null).show(UserBaseInfoActivity.this);
            }
        }
    }

    /**
     * Unlike the other handlers, this one opens the password page without first checking for a
     * current user.
     */
    public void onLpwdClick(View v) {
        AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "LPWD_EDIT");
        EasyTypeAction.startAction(this, getString(R.string.user_info_lpwd_edit), "url", EasyHttp.getUrl(this, getString(R.string.url_login_pwd_update)).toString(), "", REQUEST_USER_INFO_UPDATE);
    }

    public void onMasterLayoutClick(View v) {
        UserBase user = UserBaseUtils.getCurUser(this);
        if (user != null) {
            AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "USER_INFO_MASTER_ID");
            EasyTypeAction.startAction(this, getString(R.string.user_info_master_id_add), "url", EasyHttp.getUrl(this, getString(R.string.url_user_master_add)).toString(), "", REQUEST_USER_INFO_UPDATE);
        }
    }

    public void onExitClick(View v) {
        // Passes false so no login screen is started. With no user, the local sign-out runs
        // directly and the server logout call is skipped.
        if (UserBaseUtils.getCurUser(this, false) == null) {
            onEventMainThread(null);
            return;
        }
        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_info_logout_tips).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_out_going).show(UserBaseInfoActivity.this);
                // The callback runs on the logout response and hands it to onEventMainThread,
                // which does not read its content.
                UserBaseHttpClient.userLogout(UserBaseInfoActivity.this, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject obj) throws Throwable {
                        UserBaseInfoActivity.this.onEventMainThread(obj);
                    }
                });
            }
        }).negativeButton(android.R.string.cancel, null).show(UserBaseInfoActivity.this);
    }

    /**
     * Local sign-out shared by both logout paths: closes the loading dialog, records analytics,
     * and clears cache, stored user and token cookie before returning RESULT_EXIT.
     */
    public void onEventMainThread(JsonObject obj) {
        LoadingDialogFragment.dismissCurrent(this);
        AppAgentUtils.onProfileSignOff();
        AppAgentUtils.onEvent(this, "USER_INFO_CLICK", "USER_EXIT");
        UserBaseUtils.clearCurUser(this);
        this.setResult(RESULT_EXIT);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the ImageSelector result. Only the first selected path is used; it is compressed
        // to a file at quality 90 and then cropped square, and the crop result comes back through
        // the next branch.
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> images = ImageSelector.getSelectList(data);
            String path = images.get(0);

            Crop.of(this, Compressor.with(this).quality(90).compressToFile(new File(path))).asSquare().start(this);
        } else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                LoadingDialogFragment.newInstance().show(this);
                String path = FileProviderUtils.getFilePathFromUri(this, Crop.getOutput(data));
                UserBaseHttpClient.userUpdateAvatarV2(this, path, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject obj) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(UserBaseInfoActivity.this);
                        UserBaseHttpClient.UserLoginEvent event = UserBaseUtils.parseUserLogin(UserBaseInfoActivity.this, obj, "", false);
                        if (event != null) {
                            ToastUtils.show(UserBaseInfoActivity.this, "" + event.message);
                        }
                        refreshUserInfo();
                    }
                });
            } else {
                ToastUtils.show(this, "上传失败");
            }
        } else if (requestCode == RESULT_EXIT) {
            if (resultCode == 0) {
                UserBaseUtils.clearCurUser(this);
            }
            if (resultCode == Activity.RESULT_OK) {
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mRefreshLayout is null when onCreate finished early without a user.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Skipped once destroyed, because the callback touches views.
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        UserBaseHttpClient.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject obj) throws Throwable {
                // Stores the user from the token login. If the code is non-zero, and not -2 with a
                // cached user, parseUserLogin clears the user, so refreshUserInfo finds none,
                // starts the login screen and backs out.
                UserBaseUtils.parseUserLogin(UserBaseInfoActivity.this, obj, "TOKEN", false);
                mRefreshLayout.setRefreshing(false);
                refreshUserInfo();
            }
        });
    }
}
