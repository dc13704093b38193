/*
 * Drives the app from its launcher to MainActivity through AppRunner, then checks what the start
 * left behind: preferences filled from the served config, the push message handler, the privacy
 * dialog, the dynamic shortcut and the three tabs after the home feed. Each test launches afresh,
 * so both go through the splash path before checking anything. The second test also waits for the
 * home feed, which loads in the background after the main screen is up.
 */
package cn.drabevex.bijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.dailycoupon.ui.category.CategoryIndexFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuHomeFragment;

/** The start, the main screen, run from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPassesTheSplashWithPreloadedConfigToTheMainScreen() {
        // launchToMain returns null if any step starts no further activity within 15 seconds, and
        // the next assertion reports that as a stuck splash.
        Activity main = AppRunner.launchToMain();
        assertNotNull("the splash never moved on", main);
        assertEquals(MainActivity.class, main.getClass());
        // The remote config was preloaded into preferences on the way.
        assertEquals("功能异常;体验问题;产品建议;其他", PreferencesUtils.get(main, "feedback_tags_template", ""));
        // The application registered the app's push handlers.
        assertNotNull(PushAgent.getInstance(main).getMessageHandler());
    }

    @Test
    public void mainScreenShowsTheServedFeedInFourTabsWithItsConfiguredPrompts() {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launchToMain();
        // runUntil returns false on time-out rather than failing, so the assertTrue below is what
        // reports a feed that never arrived.
        AppRunner.runUntil(() -> AppRunner.texts(main).contains("已售3210"), 10000);
        assertTrue("home feed goods", AppRunner.texts(main).contains("已售3210"));

        // The privacy dialog from the preloaded config; agreeing records the version.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(policy);
        // The positive button is what stores the agreed version. The short run lets the click's
        // work finish before the preference is read, and a read of 0, the default, means nothing
        // was stored.
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertEquals(1, PreferencesUtils.get(main, "policy_agreement_allow_vercode", 0));
        // The shortcut from the preloaded config.
        assertEquals(1, main.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());

        BottomNavBar nav = main.findViewById(R.id.main_bottomnavbar);
        // Tab 0 is the home feed already checked, so tabs 1 to 3 are matched against pages[tab -
        // 1].
        Class<?>[] pages = {CategoryIndexFragment.class, HaoDanKuHomeFragment.class, UserMineFragment.class};
        for (int tab = 1; tab <= 3; tab++) {
            nav.getChildAt(tab).performClick();
            AppRunner.run(1500);
            // The tag has the form android:switcher:<pager id>:<position>, which finds the
            // fragment the pager holds for that tab. hasInit shows the page went on to its first
            // load instead of only being created.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + tab);
            assertEquals(pages[tab - 1], shown.getClass());
            assertTrue(((EasyFragment) shown).hasInit());
        }
        // The last tab visited is UserMineFragment, and its 设置 text must be on screen.
        assertTrue(AppRunner.texts(main).contains("设置"));
    }
}
