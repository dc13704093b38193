/*
 * Chooses an ad network at run time and drives it. getAdBaseType reads a weighted configuration
 * string, picks a network type and caches it. The five load methods then look up that type's app
 * name, app id and per-format unit id, build the matching AdBase, initialise it and request the
 * ad. Every setting comes from get, which prefers a SharedPreferences value and falls back to a
 * string resource of the same name. Because the chosen type is stored on the instance,
 * setExceptAdType only influences the choice if called before the first load.
 */
package cn.drabevex.bijia.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.Random;

public class AdPlus {

    /**
     * Network type picked by the first getAdBaseType call; once non-empty it is reused and the
     * weighted draw is not repeated.
     */
    protected String mAdType;
    /**
     * Type to leave out of the weighted draw. It is matched as a substring of each upper-cased
     * entry, so it only excludes when given in upper case.
     */
    protected String mExceptAdType;

    /**
     * Each load method follows these steps: if the resolved type has no implementation or the
     * format's unit id is empty, it returns without calling the listener; otherwise it initialises
     * the back end and forwards the request with the looked-up ids.
     */
    public void loadBannerAd(Activity activity, ViewGroup container, AdBase.AdBaseListener listener) {
        String adType = getAdBaseType(activity);
        String appName = getAppName(activity, adType);
        String appId = getAppId(activity, adType);
        String adUnitId = getBannerId(activity, adType);
        AdBase adBase = getAdBase(adType);
        if(adBase == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        adBase.init(activity, appId, appName);
        adBase.loadBannerAd(activity, container, appId, adUnitId, listener);
    }

    public void loadSplashAd(Activity activity, ViewGroup container, AdBase.AdBaseListener listener) {
        String adType = getAdBaseType(activity);
        String appName = getAppName(activity, adType);
        String appId = getAppId(activity, adType);
        String adUnitId = getSplashId(activity, adType);
        AdBase adBase = getAdBase(adType);
        if(adBase == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        adBase.init(activity, appId, appName);
        adBase.loadSplashAd(activity, container, appId, adUnitId, listener);
    }

    public void loadInterstitialAd(Activity activity, ViewGroup container, AdBase.AdBaseListener listener) {
        String adType = getAdBaseType(activity);
        String appName = getAppName(activity, adType);
        String appId = getAppId(activity, adType);
        String adUnitId = getInterstitialId(activity, adType);
        AdBase adBase = getAdBase(adType);
        if(adBase == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        adBase.init(activity, appId, appName);
        adBase.loadInterstitialAd(activity, container, appId, adUnitId, listener);
    }

    public void loadNativeAd(Activity activity, ViewGroup container, AdBase.AdBaseListener listener) {
        String adType = getAdBaseType(activity);
        String appName = getAppName(activity, adType);
        String appId = getAppId(activity, adType);
        String adUnitId = getNativeId(activity, adType);
        AdBase adBase = getAdBase(adType);
        if(adBase == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        adBase.init(activity, appId, appName);
        adBase.loadNativeAd(activity, container, appId, adUnitId, listener);
    }

    public void loadRewardAd(Activity activity, ViewGroup container, AdBase.AdBaseListener listener) {
        String adType = getAdBaseType(activity);
        String appName = getAppName(activity, adType);
        String appId = getAppId(activity, adType);
        String adUnitId = getRewardId(activity, adType);
        AdBase adBase = getAdBase(adType);
        if(adBase == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        adBase.init(activity, appId, appName);
        adBase.loadRewardAd(activity, container, appId, adUnitId, listener);
    }

    /**
     * Returns this so it can be chained before a load call.
     */
    public AdPlus setExceptAdType(String adType) {
        mExceptAdType = adType;
        return this;
    }

    /**
     * The weighted draw only runs while no type is cached; after that, the cached type is checked
     * against its app id on every call.
     */
    public String getAdBaseType(Activity activity) {
        if(TextUtils.isEmpty(mAdType)) {
            String adPercent = getAdPercent(activity).toUpperCase(Locale.US);
            if (!TextUtils.isEmpty(adPercent)) {
                // Entries look like "TYPE:weight", separated by ';'; pick one by weight
                if (adPercent.contains(";")) {
                    String[] items = adPercent.split(";");
                    // The first pass sums the weights of all non-excluded entries that contain
                    // ':'; entries without ':' are skipped in both passes.
                    int count = 0;
                    for (String item : items) {
                        if (item.contains(":")) {
                            if (mExceptAdType != null && item.contains(mExceptAdType)) {
                                continue;
                            }
                            String rangeStr = item.split(":")[1];
                            count += Integer.parseInt(rangeStr);
                        }
                    }
                    Random rand = new Random();
                    // rand0 is uniform in [0, count), one slot per unit of weight.
                    Integer rand0 = rand.nextInt(count);
                    Integer total = 0;
                    for (String item : items) {
                        if (item.contains(":")) {
                            if (mExceptAdType != null && item.contains(mExceptAdType)) {
                                continue;
                            }
                            String[] itemArray = item.split(":");
                            String adName = itemArray[0];
                            String rangeStr = itemArray[1];
                            int range = Integer.parseInt(rangeStr);
                            // Each entry owns the slots [total, total + range). For
                            // "CSJ:30;GDT:70" and rand0 = 45, CSJ covers 0 to 29 so total becomes
                            // 30, then GDT covers 30 to 99 and is chosen; adPercent is replaced by
                            // the winning name.
                            if (total <= rand0 && rand0 < total + range) {
                                adPercent = adName;
                                break;
                            } else {
                                total += Integer.parseInt(rangeStr);
                            }
                        }
                    }
                }
                // Without ';' the whole string is tested, so "GDT" or "GDT:100" selects GDT
                // directly. Tests run in this order, so text containing several names resolves to
                // the first match; if none match, mAdType keeps its previous value.
                if (adPercent.contains(AdBase.AD_TYPE_AD_MOB)) {
                    mAdType = AdBase.AD_TYPE_AD_MOB;
                } else if (adPercent.contains(AdBase.AD_TYPE_CSJ)) {
                    mAdType = AdBase.AD_TYPE_CSJ;
                } else if (adPercent.contains(AdBase.AD_TYPE_GDT)) {
                    mAdType = AdBase.AD_TYPE_GDT;
                }
            }
        }
        // An empty app id for the type makes the method return "", which getAdBase maps to null,
        // so the load is skipped.
        if(TextUtils.isEmpty(getAppId(activity, mAdType))) {
            return "";
        }
        return mAdType;
    }

    /**
     * A new instance is built on each call. Matching ignores case, and any other value, including
     * AD_TYPE_AD_MOB, "" or null, gives null.
     */
    public AdBase getAdBase(String adType) {
        if(AdBase.AD_TYPE_CSJ.equalsIgnoreCase(adType)) {
            return new AdBaseCSJ();
        } else if(AdBase.AD_TYPE_GDT.equalsIgnoreCase(adType)) {
            return new AdBaseGDT();
        }
        return null;
    }

    /**
     * Setting names are a fixed prefix plus the type; for example, getSplashId with "GDT" reads
     * ad_plus_splash_id_gdt once get lower-cases it.
     */
    public String getAdPercent(Context context) {
        return get(context, "ad_plus_ad_percent");
    }
    public String getAppName(Context context, String adType) {
        return get(context, "ad_plus_app_name_"+adType);
    }
    public String getAppId(Context context, String adType) {
        return get(context, "ad_plus_app_id_"+adType);
    }
    public String getBannerId(Context context, String adType) {
        return get(context, "ad_plus_banner_id_"+adType);
    }
    public String getSplashId(Context context, String adType) {
        return get(context, "ad_plus_splash_id_"+adType);
    }
    public String getInterstitialId(Context context, String adType) {
        return get(context, "ad_plus_interstitial_id_"+adType);
    }
    public String getNativeId(Context context, String adType) {
        return get(context, "ad_plus_native_id_"+adType);
    }
    public String getRewardId(Context context, String adType) {
        return get(context, "ad_plus_reward_id_"+adType);
    }
    /**
     * The lower-cased name is used both as the SharedPreferences file name and as the key inside
     * it. A stored value wins and is trimmed; otherwise a string resource of that name is returned
     * untrimmed, since getIdentifier gives 0 when it is absent. Any exception, or no match, yields
     * "".
     */
    public String get(Context context, String name) {
        try {
            if(context.getSharedPreferences(name.toLowerCase(Locale.US), Context.MODE_PRIVATE).contains(name.toLowerCase(Locale.US))) {
                return context.getSharedPreferences(name.toLowerCase(Locale.US), Context.MODE_PRIVATE).getString(name.toLowerCase(Locale.US), "").trim();
            } else if (context.getResources().getIdentifier(name.toLowerCase(Locale.US), "string", context.getPackageName()) > 0) {
                return context.getString(context.getResources().getIdentifier(name.toLowerCase(Locale.US), "string", context.getPackageName()));
            }
        } catch (Exception e) { }
        return "";
    }
}
