/*
 * Shows a prompt inviting the user to rate the app in a store or to send feedback, inflated only
 * when none of the skip checks in the constructor-time init applies. A non-null inflater marks
 * that the prompt was built; without it showByTimes returns -1 and does nothing. showByTimes keeps
 * a launch counter in preferences and shows or hides the prompt depending on that count. Both
 * prompt buttons save the current version code, so later inits skip the prompt until the version
 * changes.
 */
package com.dalviria.easyandroid.view.comment;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.MarketUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;

public class CommentInviteLayout extends FrameLayout {

    /**
     * Limits counting to a single call per instance, so calling it again on one screen does not
     * increase the stored count.
     */
    protected boolean hasShowByTime;
    /**
     * Assigned only after every skip check passes.
     */
    protected LayoutInflater inflater;

    public CommentInviteLayout(Context context) {
        super(context);
        initCommentInviteLayout();
    }

    public CommentInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCommentInviteLayout();
    }

    public CommentInviteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCommentInviteLayout();
    }

    public CommentInviteLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCommentInviteLayout();
    }

    public void initCommentInviteLayout() {
        // Skips the preference and package lookups when drawn in a layout editor preview.
        if (isInEditMode()) {
            return;
        }
        // 在商店验证不显示评论提醒
        if (EasyPreferences.isStoreVerify(getContext())) {
            return;
        }
        // 谷歌渠道不显示评论提醒
        if ("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(getContext(), "UMENG_CHANNEL"))) {
            return;
        }
        // 当前版本已经评论则不显示
        if (PreferencesUtils.get(getContext(), "comment_invite_show_app_vercode", 0) == PackageManagerUtils.getVersionCode(getContext())) {
            return;
        }
        // 假如配置不显示评论提醒则不显示
        if (PreferencesUtils.get(getContext(), "comment_invite_show_enable", 1) == 0) {
            return;
        }
        inflater = LayoutInflater.from(getContext());
        // Inflated without attaching and then added explicitly below, after the click listeners
        // are set.
        View commentInviteView = inflater.inflate(R.layout.comment_invite_layout, this, false);
        ViewFindUtils.setOnClickListener(commentInviteView, R.id.comment_invite_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the version code makes the version check in init skip the prompt for this
                // build on later screens.
                PreferencesUtils.set(CommentInviteLayout.this.getContext(), "comment_invite_show_app_vercode", PackageManagerUtils.getVersionCode(getContext()));
                MarketUtils.openAppDetail(getActivityFromView());
            }
        });
        ViewFindUtils.setOnClickListener(commentInviteView, R.id.comment_invite_feedback, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.set(CommentInviteLayout.this.getContext(), "comment_invite_show_app_vercode", PackageManagerUtils.getVersionCode(getContext()));
                EasyTypeAction.startAction(getActivityFromView(), "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "");
            }
        });
        addView(commentInviteView);
    }

    public int showByTimes() {
        return showByTimes(4);
    }

    public int showByTimes(int times) {
        if (inflater == null) {
            return -1;
        }
        if (hasShowByTime) {
            return -1;
        }
        // Set before the counter is read, so an early repeat call returns -1 without touching
        // preferences.
        hasShowByTime = true;

        // 累计进入次数，对 times（至少为4）取余等于3时显示
        PreferencesUtils.set(getContext(), "comment_invite_show_times", PreferencesUtils.get(getContext(), "comment_invite_show_times", 0) + 1);
        // With times 4 the prompt shows when the count is 3, 7, 11 and so on; a requested 2 is
        // raised to 4; the method returns 1 when shown and 0 when hidden.
        times = times < 4 ? 4 : times;
        if (PreferencesUtils.get(getContext(), "comment_invite_show_times", 0) % times == 3) {
            setVisibility(VISIBLE);
            return 1;
        }
        setVisibility(GONE);
        return 0;
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it finds an EasyActivity, and
     * returns null if the chain ends first; the result is passed to the store and feedback
     * actions.
     */
    public EasyActivity getActivityFromView() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof EasyActivity) {
                return (EasyActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
