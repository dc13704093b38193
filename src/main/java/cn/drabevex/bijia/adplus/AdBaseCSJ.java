/*
 * Adapts one ad SDK to the AdBase contract through initialisation and splash loading. loadSplashAd
 * builds a request slot and asks the SDK for a splash ad. It then places the returned view in the
 * caller's container and translates the SDK's load, error, click, show and skip callbacks into
 * AdBaseListener calls tagged AD_TYPE_CSJ.
 */
package cn.drabevex.bijia.adplus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class AdBaseCSJ extends AdBase {

    @Override
    public void init(Activity activity, String appId, String appName) {
        // Initialises the SDK with the application context rather than the activity; AdPlus calls
        // init right before each load request, so this configuration is applied again on every
        // load.
        TTAdSdk.init(activity.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(appName)
                        .allowShowNotify(false) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .titleBarTheme(-1)
                        .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                        .build());
    }

    @Override
    public void loadBannerAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {

    }

    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {
        // The requested image size is the full screen in pixels, taken from the application's
        // display metrics, for example 1080 by 2340 on such a screen; adUnitId becomes the slot's
        // code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels, activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // The SDK's error code and message pass straight through to onAdFailed; the
                // timeout callback below reports nothing to the listener.
                if(listener != null) {
                    listener.onAdFailed(AD_TYPE_CSJ, i, s);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // onAdLoaded fires before the null check, so the caller is told of a load even
                // when the SDK hands back no ad object and nothing is shown.
                if(listener != null) {
                    listener.onAdLoaded(AD_TYPE_CSJ);
                }
                if(ttSplashAd == null) {
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // With no container the ad is loaded but never displayed, and no interaction
                // listener is attached, so click, show and skip events are not reported; clearing
                // the container first makes the splash view its only child.
                if(container != null) {
                    container.removeAllViews();
                    container.addView(view);
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            if(listener != null) {
                                listener.onAdClicked(AD_TYPE_CSJ);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            if(listener != null) {
                                listener.onAdOpened(AD_TYPE_CSJ);
                            }
                        }

                        // A skip is reported as onAdClosed; the time-over callback is not
                        // forwarded, so a splash that runs to its end produces no close event.
                        @Override
                        public void onAdSkip() {
                            if(listener != null) {
                                listener.onAdClosed(AD_TYPE_CSJ);
                            }
                        }

                        @Override
                        public void onAdTimeOver() {

                        }
                    });
                }
            }
        }, 4000);
    }

    @Override
    public void loadInterstitialAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {

    }

    @Override
    public void loadNativeAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {

    }

    @Override
    public void loadRewardAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {

    }
}
