/*
 * Exercises the settings rows, the about screen's title-bar menu and how the update check reacts
 * to the installed version code. BackendStandIn is started before every test to answer the
 * screens' requests. tap waits 250 ms before each click so that work posted by the previous step
 * runs first. settingRows walks the rows in one sequence, so later steps see the dialogs, toasts
 * and started activities that earlier steps left behind.
 */
package com.dalviria.easyandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.file.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.drabevex.android.R;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.BackendStandIn;

/** The settings screen, the about screen and its diagnostics menu, and the update version rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Before
    public void server() {
        // Started before each test so that requests made by the screens get a response.
        BackendStandIn.start();
    }

    /**
     * Runs the looper for 250 ms, then clicks the view with the given id.
     */
    private static void tap(android.app.Activity activity, int id) {
        AppRunner.run(250);
        activity.findViewById(id).performClick();
    }

    /**
     * Reads a dialog's body text through the platform's android.R.id.message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void settingRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) AppRunner.launchToMain();
        // Page index 3 holds the user_mine_setting row; the 1000 ms run lets that page lay out
        // before the click.
        main.setCurItem(3);
        AppRunner.run(1000);
        main.findViewById(R.id.user_mine_setting).performClick();
        EasySettingActivity setting = (EasySettingActivity) AppRunner.follow(main, 1000);
        // Drains the activities the settings screen started when it opened, so later
        // getNextStartedActivity checks see only what the taps start.
        while (shadowOf(setting).getNextStartedActivity() != null) {
            AppRunner.run(50);
        }

        // Kept so that the update dialog can be told apart from any dialog already showing.
        android.app.Dialog mainDialog = ShadowDialog.getLatestDialog();
        tap(setting, R.id.setting_check_update);
        assertEquals(setting.getString(R.string.tips_check_update_begin), ShadowToast.getTextOfLatestToast());
        // The update check answers asynchronously, so the test waits up to 5000 ms for an
        // AlertDialog newer than the one kept above.
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != mainDialog && ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        assertEquals("修复已知问题，提升稳定性。", message((AlertDialog) ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // An empty file is placed in the app's cache dir, and it must be gone once clearing has
        // finished.
        File cached = new File(CacheUtils.getCacheDir(setting), "old.tmp");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        tap(setting, R.id.setting_clear_cache);
        // follow opens whatever the clear tap started, and the extra 300 ms lets the deletion and
        // the finish toast land.
        AppRunner.follow(setting, 1000);
        AppRunner.run(300);
        assertFalse(cached.exists());
        assertEquals(setting.getString(R.string.tips_cache_clear_finish), ShadowToast.getTextOfLatestToast());

        tap(setting, R.id.setting_share);
        AppRunner.follow(setting, 5000);
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 5000);
        android.app.AlertDialog board = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second-to-last board entry, which must put a share link containing "/s/" on
        // the clipboard.
        board.getListView().performItemClick(null, board.getListView().getCount() - 2, 0);
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/s/"));

        SwitchCompat push = setting.findViewById(R.id.setting_push_switch);
        // The push switch starts checked, and tapping it opens the app's system details settings
        // page.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());

        setting.<SwitchCompat>findViewById(R.id.setting_goods_search_dialog_switch).performClick();
        // Turning the search-dialog switch off stores the string "0" under
        // "goods_search_clipboard_dialog_enable".
        assertEquals("0", PreferencesUtils.get(setting, "goods_search_clipboard_dialog_enable", ""));

        tap(setting, R.id.setting_haoping);
        // No app market resolves under Robolectric, so the rating row can only show its no-market
        // toast.
        assertEquals(setting.getString(R.string.tips_no_app_market), ShadowToast.getTextOfLatestToast());

        tap(setting, R.id.setting_app_recommend);
        // The recommendation row opens a screen whose "url" extra is the url_ad_list string.
        assertEquals(setting.getString(R.string.url_ad_list), shadowOf(setting).getNextStartedActivity().getStringExtra("url"));

        tap(setting, R.id.setting_about);
        assertEquals(EasyAboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutAndTestPush() {
        // With the test package at version 1.0.0 the about screen shows "v 1.0.0", the website
        // tip, and hides the weibo row.
        EasyAboutActivity about = Robolectric.buildActivity(EasyAboutActivity.class).setup().get();
        assertEquals("v 1.0.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        assertEquals(about.getString(R.string.about_website_tip), ((TextView) about.findViewById(R.id.about_website)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.about_weibo).getVisibility());

        // Waits, then taps the first child of the right title-bar layout, which shows a list
        // dialog; clicking list item 1 submits a test push.
        AppRunner.run(250);
        ((ViewGroup) about.findViewById(R.id.titlebar_right_layout)).getChildAt(0).performClick();
        AppRunner.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Submitting is asynchronous, so the toast text is polled for up to 5000 ms.
        AppRunner.runUntil(() -> "推送已提交".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("推送已提交", ShadowToast.getTextOfLatestToast());
    }

    /** AutoUpdate: the stand-in offers verCode 2 with minVerCode 0; the app's own code decides what it shows. */
    @Test
    public void updateVersionRules() {
        EasySettingActivity setting = Robolectric.buildActivity(EasySettingActivity.class).setup().get();
        // The shadow's mutable PackageInfo lets each step change the installed version code
        // without rebuilding the activity.
        PackageInfo info = shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName());

        // With code 2 installed and BackendStandIn offering verCode 2, only the no-update toast
        // may appear, with no AlertDialog.
        info.setLongVersionCode(2);
        tap(setting, R.id.setting_check_update);
        AppRunner.runUntil(() -> setting.getString(R.string.tips_check_update_no).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(setting.getString(R.string.tips_check_update_no), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Dropping the installed code to 0, against verCode 2 and minVerCode 0, must bring up the
        // forced dialog with the too-low message and a close button.
        info.setLongVersionCode(0);
        tap(setting, R.id.setting_check_update);
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.tips_check_update_dialog_find_version_to_low), message(forced));
        assertEquals(setting.getString(R.string.tips_check_update_dialog_close), forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        forced.onBackPressed(); // a forced update is not closed by back
        assertTrue(forced.isShowing());
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.run(200);
        // Closing a forced update finishes the settings screen itself, not just the dialog.
        assertTrue(setting.isFinishing());
    }
}
