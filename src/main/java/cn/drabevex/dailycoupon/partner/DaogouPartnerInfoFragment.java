/*
 * Shows a partner's commission figures and balance, and sends taps to partner web pages or
 * screens. Each onResume refetches through DaogouPartnerHttpClient.partnerInfo and fills the five
 * TextViews, or zeros them when the result fails or the partner state is below 20. A successful
 * load with no relation id may prompt the user to go to the AliMama login screen. The parent
 * fragment's onResume is called after every result.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class DaogouPartnerInfoFragment extends EasyFragment implements View.OnClickListener {
    /**
     * These views are found in onViewCreated. The partnerInfo callback writes to them, so they
     * must be bound before onResume fetches.
     */
    private TextView todayPreCommissionView;
    private TextView curMonthPreCommission;
    private TextView lastMonthPreCommission;
    private TextView lastMonthPreSettlement;
    private TextView redMoneyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daogou_partner_info_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayPreCommissionView = ViewFindUtils.findView(view, R.id.daogou_partner_info_today_pre_commission);
        curMonthPreCommission = ViewFindUtils.findView(view, R.id.daogou_partner_info_cur_month_pre_commission);
        lastMonthPreCommission = ViewFindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_commission);
        lastMonthPreSettlement = ViewFindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_settlement);
        redMoneyView = ViewFindUtils.findView(view, R.id.daogou_partner_info_red_money);

        // The withdraw button and eight layouts share this fragment as their listener; onClick
        // tells them apart by view id.
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_withdraw, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_today_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_cur_month_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_commission_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_settlement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_money_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_order_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_fans_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_info_invite_layout, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch is skipped when the fragment is not attached, since both the request and its
        // callback use activity.
        if(isAdded()) {
            DaogouPartnerHttpClient.partnerInfo(activity, new Consumer<EasyObjectEvent<DaogouPartner>>() {
                @Override
                public void accept(EasyObjectEvent<DaogouPartner> event) throws Throwable {
                    // Real figures are shown only when all three hold: code 0 from the server,
                    // non-null data, and a partnerState of at least 20. A code -1 event from a
                    // failure, or a lower state such as 10, falls to the zero branch.
                    if(event.code == 0 && event.data != null && DaogouPartnerUtils.partnerState(activity) >= 20) {
                        todayPreCommissionView.setText("￥" + event.data.getTodayPreCommission());
                        curMonthPreCommission.setText("￥" + event.data.getCurMonthPreCommission());
                        lastMonthPreCommission.setText("￥" + event.data.getLastMonthPreCommission());
                        lastMonthPreSettlement.setText("￥" + event.data.getLastMonthPreSettlement());
                        // The red-money balance comes from the current user rather than from the
                        // partner record; with no user, 0.0 is shown as ￥0.0.
                        redMoneyView.setText("￥" + (UserBaseUtils.getCurUser(activity, false) != null ? UserBaseUtils.getCurUser(activity, false).getRedMoney() : 0.0));

                        // The prompt appears only while the partner has no relation id and the
                        // show_daogou_partner_relation_apply_dialog preference is 1, its default.
                        // Nothing in this class sets that preference to another value, so the
                        // prompt can come back on each resume.
                        if(TextUtils.isEmpty(event.data.getRelation_id()) && PreferencesUtils.get(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
                            // Any open alert is dismissed first so that repeated resumes do not
                            // stack the same dialog.
                            EasyAlertDialogFragment.dismissCurrent(activity);
                            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).message(R.string.daogou_partner_relation_dialog_message).positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment fragment, int which) {
                                    // Opens the AliMama login screen by class name through
                                    // EasyTypeAction; the cancel button is given no listener.
                                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "");
                                }
                            }).negativeButton(R.string.daogou_partner_relation_dialog_cancel, null).show(activity);
                        }
                        // Tags the push registration with "partner" on every successful load.
                        PushAgentUtils.addTags(activity, "partner");
                    } else {
                        // Failures and non-partners see zeros rather than stale figures from an
                        // earlier resume.
                        todayPreCommissionView.setText("￥0");
                        curMonthPreCommission.setText("￥0");
                        lastMonthPreCommission.setText("￥0");
                        lastMonthPreSettlement.setText("￥0");
                        redMoneyView.setText("￥0");
                    }
                    // This runs after the views and preferences are updated, so the parent's own
                    // resume logic sees the fresh values. It is called on every result, success or
                    // not.
                    if(getParentFragment() != null) {
                        getParentFragment().onResume();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that come too close together are dropped before any navigation.
        if (ClickUtils.isFastClick()) return;
        // With no logged-in user, every tap is ignored. This is the one-argument form of
        // getCurUser, unlike the two-argument call in onResume.
        if (UserBaseUtils.getCurUser(activity) == null) return;
        if (view.getId() == R.id.daogou_partner_info_withdraw) {
            // Web pages are opened by building a full URL from the relative path with
            // EasyHttp.getUrl and passing it as a "url" action.
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_withdraw), "url", EasyHttp.getUrl(activity, "/daogou/partnerWithdraw").toString());
        }
        // Five entries all open the same /daogou/partner page under the partner title: today, this
        // month, last month, last month's settlement and the money layout.
        if (view.getId() == R.id.daogou_partner_info_today_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_cur_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_last_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_last_month_pre_settlement_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_money_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_order_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_order), "url", EasyHttp.getUrl(activity, "/daogou/partnerOrderList").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_fans_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_fans), "url", EasyHttp.getUrl(activity, "/daogou/partnerFansList").toString());
        }
        if (view.getId() == R.id.daogou_partner_info_invite_layout) {
            // The invite screen is started by class name as a "class" action, with an empty title.
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.partner.DaogouPartnerInviteActivity", "");
        }
    }
}
