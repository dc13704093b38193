/*
 * Walks one partner scenario end to end through the real screens: sign in from the mine tab, then
 * the partner card, then Taobao authorization in the web login, then the invite posters and
 * sharing. Each step relies on state the previous one left behind, namely the signed-in user and
 * the served partner data, so the steps only work in this order.
 */
package cn.drabevex.dailycoupon.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerLoopAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaLoginActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserJobsTest;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DaogouPartnerJobsTest {

    /** The partner card (its rate sent encrypted), Taobao authorization by the web route, the invite posters. */
    @Test
    public void partnerCardAuthorizeAndInvite() {
        // Signed out, the "mine" tab's header opens the login screen.
        MainActivity first = (MainActivity) AppRunner.launchToMain();
        first.setCurItem(3);
        AppRunner.run(1500);
        first.findViewById(R.id.user_mine_user_info).performClick();
        // The header click starts the login activity. follow brings it up, and UserJobsTest.signIn
        // fills it in.
        UserJobsTest.signIn(AppRunner.follow(first, 3000), "13800000000", "12345678");
        assertTrue(UserBaseUtils.getCurUser(first, false) != null);

        // Back on the main screen after signing in, on the "mine" tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh MainActivity stands for the return to the main screen. The pause and resume
        // repeat the lifecycle of coming back to it, so the mine tab loads the signed-in user's
        // partner card.
        MainActivity main = controller.get();
        main.setCurItem(3);
        controller.pause().resume();
        AppRunner.runUntil(() -> AppRunner.texts(main).contains("￥86.4"), 5000);
        assertTrue(AppRunner.texts(main).contains("待授权导购"));
        // The rate arrives encrypted, and 0.5 is the value read back. It is compared with a small
        // tolerance because it is a float.
        assertEquals(0.5f, DaogouPartnerUtils.getCommissionRate(main), 0.0001f);

        // No relation id yet: the card asks for the Taobao authorization.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the authorization prompt, and its positive button starts
        // AliMamaLoginActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppRunner.follow(main, 3000);
        assertTrue(login instanceof AliMamaLoginActivity);
        // The web view is the layout's first child. Handing its client the server's
        // applyPartnerByCode address, as if the page had gone there, must be intercepted (true)
        // and close the login screen with RESULT_OK.
        WebView web = (WebView) ((ViewGroup) login.findViewById(R.id.easyweb_webview_layout)).getChildAt(0);
        String authorized = EasyPreferences.getServerUrl(login) + "/api/daogouPartner/applyPartnerByCode?code=abc123";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorized));
        AppRunner.runUntil(login::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // A second pause and resume lets the card pick up the authorization before the partner
        // state is read.
        controller.pause().resume();
        AppRunner.runUntil(() -> AppRunner.texts(main).contains("导购"), 5000);
        assertEquals(21, DaogouPartnerUtils.partnerState(main));

        main.findViewById(R.id.daogou_partner_info_invite_layout).performClick();
        Activity invite = AppRunner.follow(main, 3000);
        assertTrue(invite instanceof DaogouPartnerInviteActivity);
        EasyViewPager posters = invite.findViewById(R.id.daogou_partner_invite_view_pager);
        // The posters are made in the background. The loop adapter's real count, not its looped
        // count, must reach 2, and the first item is a file path that must decode into an image.
        AppRunner.runUntil(() -> ((EasyViewPagerLoopAdapter<?>) posters.getAdapter()).getRealItemCount() == 2, 10000);
        String poster = (String) ((EasyViewPagerLoopAdapter<?>) posters.getAdapter()).getItem(0);
        assertTrue(BitmapFactory.decodeFile(poster).getHeight() > 0);
        invite.findViewById(R.id.daogou_partner_invite_bottom_share).performClick();
        // The share button puts a link on the clipboard, and the link must contain /s/.
        assertTrue(ClipboardUtils.getClipboardText(invite).toString().contains("/s/"));
    }
}
