/*
 * Exercises the user module through real screens under Robolectric, with BackendStandIn answering
 * the HTTP calls and every test starting signed out. The static login and signIn helpers are also
 * used by other test classes: they fill the login form, tap the button and wait for the screen to
 * finish. The tests cover the password-length check, an account login that is saved and shown on
 * the Mine page, QQ web login after privacy consent, editing gender and avatar and then logging
 * out, and how parseUserLogin treats success, network failure and refusal, including a token login
 * with no network.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.crop.CropImageActivity;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.ArrayList;

import cn.drabevex.android.R;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.BackendStandIn;

/** Login and logout, the Mine tab, the profile, and the login-reply rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Restarts BackendStandIn and clears the stored user, so no test inherits a session from an
     * earlier one.
     */
    @Before
    public void signedOut() {
        BackendStandIn.start();
        UserBaseUtils.clearCurUser(RuntimeEnvironment.getApplication());
    }

    /** Signs in through the login screen as the user does; returns the finished screen. */
    public static UserLoginActivity login(String account, String password) {
        BackendStandIn.start();
        AppRunner.run(1000); // past ClickUtils' fast-click window
        // A new UserLoginActivity is built on each call. Callers get it back to read its result
        // code or to use it as a host for starting other screens.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        signIn(login, account, password);
        return login;
    }

    /** Fills the login screen and taps login, waiting until the screen finishes. */
    public static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_input_lpwd)).setText(password);
        login.findViewById(R.id.login_input_login_btn).performClick();
        // The boolean from runUntil is dropped here. A login that never finishes therefore shows
        // up only in the caller's own checks.
        AppRunner.runUntil(login::isFinishing, 5000);
    }

    /**
     * Lets pending work run first, so a dialog opened by the last click is the latest one
     * recorded.
     */
    static AlertDialog dialog() {
        AppRunner.run(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void accountLoginIsSavedAndShownOnMine() {
        // A 6-character password is refused before any request is made, and the length-error toast
        // is shown.
        UserLoginActivity short8 = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) short8.findViewById(R.id.login_input_account)).setText("13900000000");
        ((EditText) short8.findViewById(R.id.login_input_lpwd)).setText("654321");
        short8.findViewById(R.id.login_input_login_btn).performClick();
        assertEquals(short8.getString(R.string.user_login_input_lpwd_length_error), ShadowToast.getTextOfLatestToast());

        UserLoginActivity login = login("13900000000", "87654321");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10002", UserBaseUtils.getCurUser(login, false).getUserId());
        assertTrue(UserBaseUtils.inputIdList(login).contains("13900000000"));

        // setCurItem(3) switches the main screen to the page that the Mine checks below read; the
        // run that follows gives it time to load.
        MainActivity main = (MainActivity) AppRunner.launchToMain();
        main.setCurItem(3);
        AppRunner.run(1500);
        assertTrue(AppRunner.texts(main).contains("小省"));
        // The served config shows the notification row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_mine_notification).getVisibility());
    }

    @Test
    public void qqWebLoginAndPolicyConsent() {
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.launchToMain(); // the served config asks for the login screen's privacy consent
        // These preferences are set after launchToMain and before the login screen is built, so
        // the screen starts with QQ web login switched on.
        PreferencesUtils.set(app, "login_type_qq_web", "1");
        PreferencesUtils.set(app, "social_qq_web_appid", "");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The consent dialog comes up as the screen opens. Accepting it stores
        // policy_agreement_allow_vercode as 1.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
        assertEquals(1, PreferencesUtils.get(app, "policy_agreement_allow_vercode", 0));

        login.findViewById(R.id.login_platform_qq).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/user/qqWebLogin"));
        // A session is made before the web screen's result comes back. The login screen must then
        // finish with RESULT_OK and user 10002, even though no user is stored, only the token
        // cookie.
        signInQuietly(login);
        shadowOf(login).receiveResult(web, Activity.RESULT_OK, null);
        AppRunner.runUntil(login::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10002", UserBaseUtils.getCurUser(login, false).getUserId());
    }

    /** Leaves a live session's token cookie and no stored user, as the QQ web page would. */
    private static void signInQuietly(UserLoginActivity activity) {
        // The user is stored through parseUserLogin just long enough to read its token. It is then
        // cleared, so the later finish can come only from the token cookie set on the server URL.
        UserBaseHttpClient.userLogin(activity, "13900000000", "87654321",
                obj -> UserBaseUtils.parseUserLogin(activity, obj, "ACCOUNT", false));
        AppRunner.runUntil(() -> UserBaseUtils.getCurUser(activity, false) != null, 5000);
        String token = UserBaseUtils.getCurUser(activity, false).getToken();
        UserBaseUtils.clearCurUser(activity);
        EasyHttpCookie.setCookie(activity, EasyPreferences.getServerUrl(activity), "token", token);
    }

    @Test
    public void profileGenderAvatarAndLogout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        AppRunner.launchToMain(); // the served config lets the gender be edited
        login("13900000000", "87654321");
        UserBaseInfoActivity info = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();
        AppRunner.run(300);
        info.findViewById(R.id.user_info_gender_layout).performClick();
        AlertDialog genders = dialog();
        // Picking the first entry of the gender list must give the stored user gender 1 and show
        // the matching label.
        genders.getListView().performItemClick(null, 0, 0);
        AppRunner.runUntil(() -> UserBaseUtils.getCurUser(info, false).getGender() == 1, 5000);
        assertTrue(AppRunner.texts(info).contains(info.getString(R.string.user_info_gender_1)));

        // A real 300x200 PNG is written to the cache dir, so the selector's result names a file
        // that exists.
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> selected = new ArrayList<>();
        selected.add(picked.getAbsolutePath());
        info.findViewById(R.id.user_info_my_avatar_layout).performClick();
        Intent selector = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", selected));
        // The selector's result leads on to the crop screen. The cropper is built from that
        // intent, and its own result code and intent are handed back to the info screen.
        Intent crop = shadowOf(info).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The stored avatar changing to a URL containing /oss/ is taken as the sign that the
        // cropped image was saved.
        AppRunner.runUntil(() -> UserBaseUtils.getCurUser(info, false).getAvatar().contains("/oss/"), 5000);
        assertTrue(UserBaseUtils.getCurUser(info, false).getAvatar().contains("/oss/"));

        AppRunner.run(300); // past ClickUtils' fast-click window
        info.findViewById(R.id.user_info_logout).performClick();
        // Confirming logout must finish the screen with RESULT_EXIT and leave no stored user.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
        AppRunner.runUntil(info::isFinishing, 5000);
        assertEquals(UserBaseInfoActivity.RESULT_EXIT, shadowOf(info).getResultCode());
        assertNull(UserBaseUtils.getCurUser(info, false));
    }

    @Test
    public void loginReplyRulesAndOfflineStartKeepsTheUser() {
        UserLoginActivity host = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // A code-0 reply with data stores that user, its nick name included.
        JsonObject ok = JsonParser.parseString("{\"code\":0,\"message\":\"m\",\"data\":{\"userId\":\"7\",\"token\":\"t7\",\"nickName\":\"n\"}}").getAsJsonObject();
        assertEquals(0, UserBaseUtils.parseUserLogin(host, ok, "ACCOUNT", false).code);
        assertEquals("n", UserBaseUtils.getCurUser(host, false).getNickName());
        // A network failure (code -2) keeps the stored user; a server refusal signs out.
        assertEquals(0, UserBaseUtils.parseUserLogin(host, JsonParser.parseString("{\"code\":-2}").getAsJsonObject(), "TOKEN", false).code);
        assertNotNull(UserBaseUtils.getCurUser(host, false));
        UserBaseUtils.parseUserLogin(host, JsonParser.parseString("{\"code\":11002}").getAsJsonObject(), "TOKEN", false);
        assertNull(UserBaseUtils.getCurUser(host, false));

        // A real login stores a user again. With the active network removed, tokenLogin must leave
        // that user in place instead of signing out.
        login("13900000000", "87654321");
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserBaseHttpClient.tokenLogin(host);
        AppRunner.run(1000);
        assertEquals("10002", UserBaseUtils.getCurUser(host, false).getUserId());
    }
}
