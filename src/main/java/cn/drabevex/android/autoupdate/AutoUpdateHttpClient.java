/*
 * Asks /api/common/autoUpdate whether a newer build exists and turns the answer into a
 * forced-update dialog, an optional-update dialog, or a toast. A showAllTips check, requested by
 * the user, skips the hourly throttle and reports every outcome; a background check stays silent
 * unless an update is offered. The "last_auto_update_time" preference is the only state kept
 * across calls. It is written on each response that reaches the success consumer, but not on
 * errors. Installs whose UMENG_CHANNEL meta-data is "google", in any letter case, never contact
 * the endpoint.
 */
package cn.drabevex.android.autoupdate;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.http.download.DownloadService;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AutoUpdateHttpClient {

    public static void autoUpdate(EasyActivity activity, boolean showAllTips) {
        // This test runs before the throttle, so those builds return without a check even when the
        // user asks for one.
        if("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))){
            return;
        }
        if(!showAllTips){
            long lastTime = PreferencesUtils.get(activity, "last_auto_update_time", 0L);
            // The throttle window is 1000*60*60 = 3,600,000 ms. A check 30 minutes ago gives
            // 1,800,000 < 3,600,000, so the method returns. With no stored time, the default 0
            // always lets the check through.
            if(System.currentTimeMillis() - lastTime < 1000L * 60L * 60L){
                return;
            }
        }
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
        final long curVerCode = PackageManagerUtils.getVersionCode(activity);
        // The installed version code is sent to the server and also kept in curVerCode for the
        // comparisons inside the callback.
        params.put("verCode", ""+curVerCode);
        params.put("channel", ""+PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL"));
        EasyHttp.post(activity)
                .url("/api/common/autoUpdate")
                .params(params)
                .observeToEasyObject(AutoUpdate.class)
                .subscribe(new Consumer<EasyObjectEvent<AutoUpdate>>() {
                    @Override
                    public void accept(EasyObjectEvent<AutoUpdate> event) throws Throwable {
                        // The time is stored before the reply is inspected, so an error code or
                        // empty data still counts as a check for the throttle.
                        PreferencesUtils.set(activity, "last_auto_update_time", System.currentTimeMillis());
                        if(event.code == 0 && event.data != null){
                            AutoUpdate autoUpdate = event.data;
                            // A positive storeVerCode equal to the installed code ends the check
                            // with no dialog. A zero or negative value skips this shortcut.
                            if(autoUpdate.getStoreVerCode() > 0 && autoUpdate.getStoreVerCode() == curVerCode){
                                if(showAllTips){
                                    ToastUtils.show(activity, R.string.tips_check_update_dialog_no_update);
                                }
                                return;
                            }

                            String title = activity.getString(R.string.tips_check_update_dialog_find_version_title) + " " + (TextUtils.isEmpty(autoUpdate.getVerName()) ? "" : autoUpdate.getVerName());
                            String content = TextUtils.isEmpty(autoUpdate.getUpdateContent()) ? activity.getString(R.string.tips_check_update_dialog_find_version_message) : autoUpdate.getUpdateContent();
                            // When the offered package differs from this app's package, the dialog
                            // advertises another app, named by downloadAppName, instead of
                            // describing a new version.
                            if(!TextUtils.isEmpty(autoUpdate.getDownloadAppPackage()) && !TextUtils.equals(autoUpdate.getDownloadAppPackage(), autoUpdate.getAppPackage())){
                                title = activity.getString(R.string.tips_check_update_dialog_find_ad_title);
                                content = String.format(activity.getString(R.string.tips_check_update_dialog_find_ad_message), autoUpdate.getDownloadAppName());
                            }
                            // Equality counts as too old: installed 10 with minVerCode 10 takes
                            // this branch. Installed 10 with min 9 and verCode 12 takes the
                            // optional branch below.
                            if(curVerCode <= autoUpdate.getMinVerCode()){
                                // The forced dialog shows this fixed message in place of the
                                // server's update content, but keeps the computed title.
                                String lowContent = activity.getString(R.string.tips_check_update_dialog_find_version_to_low);
                                EasyAlertDialogFragment.newInstance().title(title).content(lowContent)
                                        .positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                DownloadService.newDownloadIntent()
                                                        .url(autoUpdate.getDownloadUrl())
                                                        .start(activity);
                                            }
                                        })
                                        .negativeButton(R.string.tips_check_update_dialog_close, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                // Declining a forced update backs out of the current
                                                // activity; the dialog is built with
                                                // cancelable(false).
                                                activity.onBackPressed();
                                            }
                                        })
                                        .cancelable(false)
                                        .show(activity);
                            }else if(curVerCode < autoUpdate.getVerCode()){
                                EasyAlertDialogFragment.newInstance()
                                        .title(R.string.dialog_notice)
                                        .title(title)
                                        .content(content)
                                        .positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                DownloadService.newDownloadIntent()
                                                        .url(autoUpdate.getDownloadUrl())
                                                        .start(activity);
                                            }
                                        })
                                        .negativeButton(R.string.dialog_cancel, null)
                                        .show(activity);
                            }else if(showAllTips){
                                if(NetworkUtils.isConnected(activity)){
                                    ToastUtils.show(activity, R.string.tips_check_update_no);
                                }else{
                                    ToastUtils.show(activity, R.string.tips_no_network);
                                }
                            }
                        }else if(showAllTips){
                            if(NetworkUtils.isConnected(activity)){
                                ToastUtils.show(activity, R.string.tips_check_update_no);
                            }else{
                                ToastUtils.show(activity, R.string.tips_no_network);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // The timestamp is not updated on failure, so the next background call can
                        // check again without waiting the hour.
                        if(showAllTips){
                            if(NetworkUtils.isConnected(activity)){
                                ToastUtils.show(activity, R.string.tips_check_update_no);
                            }else{
                                ToastUtils.show(activity, R.string.tips_no_network);
                            }
                        }
                    }
                });
    }
}
