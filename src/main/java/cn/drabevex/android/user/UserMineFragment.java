/*
 * Builds the user's "mine" page. onViewCreated reads two show flags from the arguments, wires the
 * views, and mounts the partner info child fragment and the small banner. updateUserInfo then
 * fills the avatar, nickname, code and partner widgets from the current user and the partner
 * state. A refresh comes from the pull gesture or from an activity result and goes through
 * onRefresh, whose token login result reaches onEventMainThread; that stops the spinner and calls
 * updateUserInfo again. Row taps go through onClick, which debounces and dispatches by view id to
 * one handler per row, and each handler logs an analytics event before acting.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoFragment;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ConfigUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HexTransformatUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.MarketUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

/**
 * Implements both listener interfaces itself, so the same instance is handed to the refresh layout
 * and to every clickable row.
 */
public class UserMineFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView userMineAvatarImageView;
    private TextView userMineNickNameTextView;
    private TextView userMineUserTypeTextView;
    private View userMineCodeLayout;
    private TextView userMineCodeTextView;
    private TextView userMineJoinPartner;
    private LinearLayout userMineDaogouPartnerInfoLayout;
    private RefreshLayout mRefreshLayout;
    /**
     * Holds the flags read from the arguments; only the exact string "1" enables a feature, so
     * null or any other value hides it.
     */
    private String showDaogouPartner;
    private String showDaogouHistory;
    
    public UserMineFragment() {
        // Stores "1" under the same two keys that onViewCreated reads back from getArguments().
        put("showDaogouPartner", "1");
        put("showDaogouHistory", "1");
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the arguments bundle being present when the view is created.
        showDaogouPartner = getArguments().getString("showDaogouPartner");
        showDaogouHistory = getArguments().getString("showDaogouHistory");
        
        userMineAvatarImageView = ViewFindUtils.findView(view, R.id.user_mine_avatar);
        userMineNickNameTextView = ViewFindUtils.findView(view, R.id.user_mine_nick_name);
        userMineUserTypeTextView = ViewFindUtils.findView(view, R.id.user_mine_user_type);
        userMineCodeLayout = ViewFindUtils.findView(view, R.id.user_mine_code_layout);
        userMineCodeTextView = ViewFindUtils.findView(view, R.id.user_mine_code_content);
        userMineJoinPartner = ViewFindUtils.findView(view, R.id.user_mine_join_partner);
        userMineDaogouPartnerInfoLayout = ViewFindUtils.findView(view, R.id.user_mine_daogou_partner_info_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        
        // Paints the user header with themeColor when it is set, or with the title bar colour when
        // it is empty; Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        ViewFindUtils.setBackgroundColor(view, R.id.user_mine_user_info, TextUtils.isEmpty(themeColor) ? ContextCompat.getColor(activity,  R.color.titlebar_background): Color.parseColor(themeColor));
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_user_info, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_code_copy, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_join_partner, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_browsing_history, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_notification, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_feedback, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_haoping, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_setting, this);
        // The notification row appears only when the preference show_user_mine_notification is
        // "1"; the empty default keeps it hidden.
        ViewFindUtils.setVisible(view, R.id.user_mine_browsing_history, TextUtils.equals(showDaogouHistory, "1"));
        ViewFindUtils.setVisible(view, R.id.user_mine_notification, TextUtils.equals(PreferencesUtils.get(activity, "show_user_mine_notification", ""), "1"));
        
        boolean hasDeviceToken = !TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity));
        // The contact row shows only when a qq_group_number config value exists.
        ViewFindUtils.setVisible(view, R.id.setting_contact, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "qq_group_number")));
        ViewFindUtils.setVisible(view, R.id.user_mine_haoping, !EasyPreferences.isStoreVerify(activity));

        // The banner container is looked up through the activity, not through this fragment's
        // view.
        UserSmallBannerUtils.addUserSmallBannerLayout(activity, R.id.user_mine_banner_layout);
        if (TextUtils.equals(showDaogouPartner, "1")) {
            // commitNowAllowingStateLoss runs the replace at once and does not throw if state was
            // already saved; the container is still hidden later by updateUserInfo unless the
            // partner state is at least 20.
            getChildFragmentManager().beginTransaction().replace(R.id.user_mine_daogou_partner_info_layout, new DaogouPartnerInfoFragment()).commitNowAllowingStateLoss();
        }

        // In store verify mode the join button is hidden here, and updateUserInfo keeps it hidden
        // through the same check.
        if (EasyPreferences.isStoreVerify(activity)) {
            ViewFindUtils.setVisible(view, R.id.user_mine_join_partner, false);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload when the fragment is not marked visible to the user, for example on a
        // page behind the one in view.
        if (getUserVisibleHint()) {
            updateUserInfo();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner so that a refresh still in progress is not shown as spinning when the
        // page comes back.
        mRefreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever the request code, triggers a spinner and a token login; the null
        // check covers a result that arrives before onViewCreated has run.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
    
    public void onEventMainThread(UserBaseHttpClient.UserLoginEvent event) {
        // Guards the login callback, which can arrive after the fragment is detached and its views
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        updateUserInfo();
    }
    
    public void updateUserInfo() {
        // With no current user the avatar falls back to the placeholder, the nickname to the type
        // 0 text, and the code is cleared.
        UserBase userBase = UserBaseUtils.getCurUser(activity, false);
        if (userBase != null) {
            GlideUtils.with(activity).load(userBase.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(userMineAvatarImageView);
            userMineNickNameTextView.setText(userBase.getNickName());
            // Shows the label, a colon, then the user id converted by hex10To26 and upper-cased;
            // the id must parse as an int or parseInt throws NumberFormatException.
            userMineCodeTextView.setText(getString(R.string.daogou_partner_info_code_content) + ":" + HexTransformatUtils.hex10To26(Integer.parseInt(userBase.getUserId())).toUpperCase(Locale.US));
        } else {
            GlideUtils.with(activity).load("").placeholder(R.drawable.avatar_default).circleCrop().into(userMineAvatarImageView);
            userMineNickNameTextView.setText(R.string.daogou_partner_info_user_type_0);
            userMineCodeTextView.setText("");
        }
        
        // Example with showDaogouPartner "1" outside store verify: type 25 shows the info layout
        // and code and hides the join button; type 20 shows all three, with the auth text; type 11
        // leaves the code invisible but shows the apply button and the user type.
        int type = DaogouPartnerUtils.partnerState(activity);
        userMineDaogouPartnerInfoLayout.setVisibility(TextUtils.equals(showDaogouPartner, "1") && type >= 20 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the code row's space, so the header layout does not
        // shift between states.
        userMineCodeLayout.setVisibility(TextUtils.equals(showDaogouPartner, "1") && type >= 20 ? View.VISIBLE : View.INVISIBLE);
        userMineJoinPartner.setText(type == 20 ? R.string.daogou_partner_info_auth : R.string.daogou_partner_info_apply);
        userMineJoinPartner.setVisibility(TextUtils.equals(showDaogouPartner, "1") && type <= 20 && !EasyPreferences.isStoreVerify(activity) ? View.VISIBLE : View.GONE);
        
        userMineUserTypeTextView.setVisibility(TextUtils.equals(showDaogouPartner, "1") && type >= 11 ? View.VISIBLE : View.INVISIBLE);
        // The string is looked up by name, for example type 20 reads
        // daogou_partner_info_user_type_20, so each reachable type needs a matching resource.
        userMineUserTypeTextView.setText(ResourceUtils.getStringId(activity, "daogou_partner_info_user_type_" + type));
        // The selected state, used by the view's state-based styling, is on only for types 20 and
        // above.
        userMineUserTypeTextView.setSelected(type >= 20);
    }
    
    @Override
    public void onRefresh() {
        // Avoids starting a network login for an activity that is already destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        UserBaseHttpClient.tokenLogin(activity, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // Parses the login JSON as a TOKEN login and feeds the result straight into the
                // same handler used for login events.
                UserMineFragment.this.onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "TOKEN", false));
            }
        });
    }

    public void onMineUserInfoClick(View v) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            // Started through the host activity with request code 0, so the result is delivered to
            // the activity first.
            activity.startActivityForResult(new Intent(activity, UserBaseInfoActivity.class), 0);
        }
    }

    public void onMineCodeCopyClick(View v) {
        if (UserBaseUtils.getCurUser(activity) != null) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_CODE_COPY");
            // Copies the hex10To26 code alone, without the label prefix shown in the text view.
            ClipboardUtils.copyToClipboard(activity, "" + HexTransformatUtils.hex10To26(Integer.parseInt(UserBaseUtils.getCurUser(activity).getUserId())).toUpperCase(Locale.US));
            ToastUtils.show(this, getString(R.string.social_copy_text_success));
        }
    }

    public void onJoinPartnerClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_JOIN_PARTNER");
        // Opens the apply page as a url action titled with the same apply string that is used as
        // the button label.
        EasyTypeAction.startAction(activity, activity.getString(R.string.daogou_partner_info_apply), "url", "https://partner-app.example/daogou/partnerApply");
    }

    public void onBrowsingHistoryClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_BROWSING_HISTORY");
        startActivity(new Intent(activity, GoodsBrowsingHistoryActivity.class));
    }

    public void onNotificationClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_NOTIFICATION");
        EasyTypeAction.startAction(activity, "消息通知", "url", "https://partner-app.example/notification/list");
    }
    
    public void onFeedbackClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_FEEDBACK");
        // The target is named by a class name string, so renaming that activity needs this string
        // changed too.
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "");
    }

    public void onHaopingClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_HAOPING");
        MarketUtils.openAppDetail(activity);
    }

    public void onSettingClick(View v) {
        AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_SETTING");
        EasyTypeAction.startAction(activity, "", "class", "com.dalviria.easyandroid.ui.EasySettingActivity", "");
    }
    
    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils treats as too fast, which keeps a double tap from opening the
        // same screen twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Each id registered in onViewCreated is checked in turn; since the ids differ, only the
        // handler for the tapped row runs.
        if (v.getId() == R.id.user_mine_user_info) {
            onMineUserInfoClick(v);
        }
        
        if (v.getId() == R.id.user_mine_code_copy) {
            onMineCodeCopyClick(v);
        }
        
        if (v.getId() == R.id.user_mine_join_partner) {
            onJoinPartnerClick(v);
        }
        
        if (v.getId() == R.id.user_mine_browsing_history) {
            onBrowsingHistoryClick(v);
        }

        if (v.getId() == R.id.user_mine_notification) {
            onNotificationClick(v);
        }

        if (v.getId() == R.id.user_mine_feedback) {
            onFeedbackClick(v);
        }
        
        if (v.getId() == R.id.user_mine_haoping) {
            onHaopingClick(v);
        }
        
        if (v.getId() == R.id.user_mine_setting) {
            onSettingClick(v);
        }
    }
}
