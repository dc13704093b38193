package com.dalviria.easyandroid.util.system;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    /**
     * Request code for every store launch from this class; compare it in onActivityResult to
     * recognise the return from the store.
     */
    public final static int REQUEST_OPEN_MARKET = 10071;

    /**
     * 打开当前应用程序的详细
     *
     * @param activity 界面
     * @return 是否成功
     */
    public static boolean openAppDetail(EasyActivity activity) {
        String packageName = activity.getPackageName();
        return openAppDetail(activity, packageName);
    }

    /**
     * 打开当前应用程序的详细
     *
     * @param activity    界面
     * @param packageName 应用包名
     * @return 是否成功
     */
    public static boolean openAppDetail(EasyActivity activity, String packageName) {
        // A null, finishing or destroyed activity returns false without any query or toast.
        if (!ActivityUtils.isDestroyed(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

            List<ResolveInfo> resolveInfos = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // com.android.vending is passed as the fallback value for this preference.
            String ignoreMarkets = PreferencesUtils.get(activity, "ignore_comment_app_markets", "com.android.vending");

            // Filtering happens only when more than one store resolves; a single store is used
            // even if it is listed as ignored.
            if (resolveInfos != null && resolveInfos.size() > 1 && !TextUtils.isEmpty(ignoreMarkets)) {//需要过滤市场
                final List<ResolveInfo> filterResolveInfos = new ArrayList<>();
                if (!TextUtils.isEmpty(ignoreMarkets)) {
                    for (int index = 0; index < resolveInfos.size(); index++) {
                        // Substring test on the stored string: a store is dropped when its package
                        // name appears anywhere inside it, so one string can name several
                        // packages.
                        if (!ignoreMarkets.contains(resolveInfos.get(index).activityInfo.packageName)) {
                            filterResolveInfos.add(resolveInfos.get(index));
                        }
                    }
                }

                // If filtering leaves no store, neither branch returns and control falls through
                // to the unfiltered list below. Example: Play plus one other store resolve and
                // both are ignored, so the chooser shows both.
                if (filterResolveInfos.size() > 1) {//有大于一个需要展示的应用市场，让用户选择
                    CharSequence[] appLabelList = new CharSequence[filterResolveInfos.size()];
                    for (int index = 0; index < filterResolveInfos.size(); index++) {
                        // Labels are built in list order, so the item index chosen in the dialog
                        // maps straight back to filterResolveInfos.
                        appLabelList[index] = activity.getPackageManager().getApplicationLabel(PackageManagerUtils.getApplicationInfo(activity,
                                filterResolveInfos.get(index).activityInfo.packageName,
                                PackageManager.GET_CONFIGURATIONS));
                    }

                    EasyAlertDialogFragment.newInstance()
                            .title(R.string.dialog_choose_app_market)
                            .items(appLabelList, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialogFragment, int item) {
                                    intent.setPackage(filterResolveInfos.get(item).activityInfo.packageName);
                                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                                }
                            })
                            .show(activity);

                    // True means the chooser was shown, not that a store was opened.
                    return true;
                } else if (filterResolveInfos.size() == 1) {//只有一个应用
                    intent.setPackage(filterResolveInfos.get(0).activityInfo.packageName);
                    activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                    return true;
                }
            }

            // Reached when no filtering was needed or it removed too much; every resolved store is
            // offered.
            if (resolveInfos != null && resolveInfos.size() > 1) {//有大于一个需要展示的应用市场，让用户选择
                CharSequence[] appLabelList = new CharSequence[resolveInfos.size()];
                for (int index = 0; index < resolveInfos.size(); index++) {
                    appLabelList[index] = activity.getPackageManager().getApplicationLabel(PackageManagerUtils.getApplicationInfo(activity,
                            resolveInfos.get(index).activityInfo.packageName,
                            PackageManager.GET_CONFIGURATIONS));
                }

                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_choose_app_market)
                        .items(appLabelList, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialogFragment, int item) {
                                intent.setPackage(resolveInfos.get(item).activityInfo.packageName);
                                activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);
                            }
                        })
                        .show(activity);

                return true;
            } else if (resolveInfos != null && resolveInfos.size() == 1) {//只有一个应用
                intent.setPackage(resolveInfos.get(0).activityInfo.packageName);
                activity.startActivityForResult(intent, REQUEST_OPEN_MARKET);

                return true;
            } else {//没有任何应用市场
                // No store app resolves the details URI; a toast tells the user and false is
                // returned.
                ToastUtils.show(activity, R.string.tips_no_app_market);
            }
        }

        return false;
    }
}
