package cn.drabevex.bijia.adplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.R;
import cn.drabevex.bijia.ui.MainActivity;

/** The splash ad the served config switches on, picked by the configured weights, with one try of the other network when the first fails. */
@RunWith(RobolectricTestRunner.class)
public class AdPlusTest {

    @Test
    public void splashAdTriesThePickedNetworkThenTheOther() {
        Activity splash = AppRunner.launch();
        AppRunner.follow(splash, 5000); // the permission request, granted
        AppRunner.runUntil(() -> failedAds().size() == 2, 10000);
        AppRunner.run(500);
        List<String> failed = failedAds();
        assertEquals(2, failed.size());
        assertEquals(setOf("CSJ", "GDT"), new HashSet<>(failed));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_image).getVisibility());
        // With no ad shown, the splash goes on to the main screen.
        assertEquals(MainActivity.class, AppRunner.follow(splash, 10000).getClass());
    }

    @Test
    public void weightsPickTheNetworkAndAnExceptedOneIsSkipped() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(setOf("GDT"), picks(activity, "CSJ:0;GDT:3", null));
        assertEquals(setOf("CSJ"), picks(activity, "csj:3;gdt:0", null));
        assertEquals(setOf("CSJ", "GDT"), picks(activity, "CSJ:1;GDT:1", null));
        assertEquals(setOf("GDT"), picks(activity, "CSJ:100;GDT:1", "CSJ"));
        // One name without weights; a network without an app id gives no type.
        assertEquals(setOf("CSJ"), picks(activity, "csj", null));
        assertEquals(setOf(""), picks(activity, "ADMOB:1;CSJ:0", null));
    }

    private static Set<String> picks(Activity activity, String percent, String except) {
        activity.getSharedPreferences("ad_plus_ad_percent", 0).edit().putString("ad_plus_ad_percent", percent).commit();
        Set<String> types = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            types.add(new AdPlus().setExceptAdType(except).getAdBaseType(activity));
        }
        return types;
    }

    private static Set<String> setOf(String... types) {
        return new HashSet<>(Arrays.asList(types));
    }

    /** The ad types SplashActivity reported as failed, in order. */
    private static List<String> failedAds() {
        List<String> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onEvent ON_AD_FAILED , ")) {
                types.add(item.msg.substring("onEvent ON_AD_FAILED , ".length()));
            }
        }
        return types;
    }
}
