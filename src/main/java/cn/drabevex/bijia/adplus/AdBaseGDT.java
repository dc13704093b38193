/*
 * Adapts a second ad SDK to the AdBase contract through its splash API. init does nothing for this
 * type. loadSplashAd creates a splash object that both fetches and shows the ad, and it maps the
 * SDK's splash callbacks onto AdBaseListener calls tagged AD_TYPE_GDT.
 */
package cn.drabevex.bijia.adplus;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class AdBaseGDT extends AdBase {

    @Override
    public void init(Activity activity, String appId, String appName) {

    }

    @Override
    public void loadBannerAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {

    }

    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener) {
        // The app id goes into the splash object itself, which is why AdBase passes appId to every
        // load method. Dismissal maps to onAdClosed and presentation to onAdOpened; tick and
        // exposure events are not forwarded.
        SplashAD splashAD = new SplashAD(activity, appId, adUnitId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if(listener != null) {
                    listener.onAdClosed(AD_TYPE_GDT);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if(listener != null) {
                    // Error code and message are taken from the SDK's AdError as received.
                    listener.onAdFailed(AD_TYPE_GDT, adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                if(listener != null) {
                    listener.onAdOpened(AD_TYPE_GDT);
                }
            }

            @Override
            public void onADClicked() {
                if(listener != null) {
                    listener.onAdClicked(AD_TYPE_GDT);
                }
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADLoaded(long l) {
                if(listener != null) {
                    listener.onAdLoaded(AD_TYPE_GDT);
                }
            }

        });
        // Nothing is requested until this call, which hands the SDK the container to show the ad
        // in, so no view handling is done here.
        splashAD.fetchAndShowIn(container);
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
