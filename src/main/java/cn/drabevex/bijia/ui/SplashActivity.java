/*
 * Shows the launch screen and, except on the google channel, a splash ad placed in
 * splash_ad_layout. setSplashAd loads an ad through AdPlus. If that ad fails, a second AdPlus is
 * asked for an ad, with the failed type passed to setExceptAdType. Every ad callback is reported
 * to AppAgentUtils with its ad type, and closing either ad opens the activity from
 * getMainActivityIntent and finishes this one.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.bijia.R;
import cn.drabevex.bijia.adplus.AdBase;
import cn.drabevex.bijia.adplus.AdPlus;

import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.ui.EasySplashActivity;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;

/**
 * 用于展示启动页
 */
public class SplashActivity extends EasySplashActivity {
    @Override
    public Intent getMainActivityIntent() {
        // Both onAdClosed handlers below use this intent, so changing the target here changes
        // where the splash leads after an ad.
        return new Intent(this, MainActivity.class);
    }

    @Override
    public void setSplashAd() {
        // The channel comes from the UMENG_CHANNEL manifest metadata. Calling equalsIgnoreCase on
        // the literal also copes with a null channel, so a missing value falls through to the ad
        // path.
        String channel = PackageManagerUtils.getMetaDataValue(this, "UMENG_CHANNEL");
        if("google".equalsIgnoreCase(channel)) {
            // On the google channel no ad is loaded, and nothing in this method starts
            // MainActivity.
            return;
        }

        // The status bar is set to black only on the ad path.
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.black), 0);
        // The inherited showSeconds is set to 4 only when an ad is loaded; the google channel
        // keeps the base class value.
        showSeconds = 4;
        new AdPlus().loadSplashAd(this, (ViewGroup) ViewFindUtils.findView(this, R.id.splash_ad_layout), new AdBase.AdBaseListener() {
            @Override
            public void onAdFailed(String adType, int errorCode, String errorMessage) {
                AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_FAILED", adType);
                // There is exactly one retry. The nested listener's onAdFailed only logs, so a
                // second failure neither retries nor leaves the splash screen from here.
                new AdPlus().setExceptAdType(adType).loadSplashAd(SplashActivity.this, (ViewGroup) ViewFindUtils.findView(SplashActivity.this, R.id.splash_ad_layout), new AdBase.AdBaseListener() {
                    @Override
                    public void onAdFailed(String adType, int errorCode, String errorMessage) {
                        AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_FAILED", adType);
                    }
                    @Override
                    public void onAdLoaded(String adType) {
                        AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_LOADED", adType);
                    }
                    @Override
                    public void onAdOpened(String adType) {
                        AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_OPENED", adType);
                    }
                    @Override
                    public void onAdClicked(String adType) {
                        AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_CLICKED", adType);
                    }
                    @Override
                    public void onAdClosed(String adType) {
                        AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_CLOSED", adType);
                        // finish follows startActivity so that pressing back from MainActivity
                        // does not return to the splash.
                        startActivity(getMainActivityIntent());
                        finish();
                    }
                });
            }

            @Override
            public void onAdLoaded(String adType) {
                AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_LOADED", adType);
            }

            @Override
            public void onAdOpened(String adType) {
                AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_OPENED", adType);
            }

            @Override
            public void onAdClicked(String adType) {
                AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_CLICKED", adType);
            }

            @Override
            public void onAdClosed(String adType) {
                // Closing the first ad is handled the same way as closing the retry ad: log, open
                // the main screen, finish.
                AppAgentUtils.onEvent(SplashActivity.this, "ON_AD_CLOSED", adType);
                startActivity(getMainActivityIntent());
                finish();
            }
        });
    }

    @Override
    public void onPreloadFinish(EasyListEvent<Preload> event) {

    }

    @Override
    public void onVersionUpdate(long oldVersionCode, long newVersionCode) {
    }
}
