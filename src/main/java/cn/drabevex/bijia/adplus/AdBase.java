/*
 * Defines the common contract for ad-network back ends: each one is initialised with an app id and
 * name, then asked to load one of five ad formats into a container, reporting progress through a
 * listener tagged with one of the type strings below.
 */
package cn.drabevex.bijia.adplus;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AdBase {

    public static final String AD_TYPE_CSJ = "CSJ";
    public static final String AD_TYPE_GDT = "GDT";
    public static final String AD_TYPE_AD_MOB = "ADMOB";

    public abstract void init(Activity activity, String appId, String appName);

    public abstract void loadBannerAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener);
    public abstract void loadSplashAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener);
    public abstract void loadInterstitialAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener);
    public abstract void loadNativeAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener);
    public abstract void loadRewardAd(Activity activity, ViewGroup container, String appId, String adUnitId, AdBaseListener listener);

    /**
     * Each callback carries the back end's type string as adType, so one listener can serve
     * several networks; onAdFailed carries the network's own error code and message as received.
     */
    public interface AdBaseListener{
        void onAdLoaded(String adType);
        void onAdFailed(String adType, int errorCode, String errorMsg);
        void onAdClicked(String adType);
        void onAdOpened(String adType);
        void onAdClosed(String adType);
    }
}
