/*
 * Tests how CircleListActivity reacts to share tokens found on the clipboard when it resumes, with
 * BackendStandIn answering its HTTP calls. Setup starts BackendStandIn, grants AppRunner's
 * permissions and builds the screen. Each test then pauses and resumes the screen to make it check
 * the clipboard. A token made through ShareTokenHttpClient is recognised, the clipboard is
 * emptied, and a dialog offers to open the token's target. Text whose delimiters don't pair is
 * offered as a goods search instead. An unknown token is cached, and its text is shown in a dialog
 * on the following resume.
 */
package cn.drabevex.android.sharetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviria.easyandroid.util.file.CacheUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.circle.CircleListActivity;
import cn.drabevex.android.circle.CirclePostListActivity;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.stub.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareTokenJobsTest {

    /**
     * Kept so tests can pause and resume the same screen; a resume is what makes it read the
     * clipboard.
     */
    private ActivityController<CircleListActivity> controller;

    @Before
    public void open() {
        BackendStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        controller = Robolectric.buildActivity(CircleListActivity.class).setup();
        AppRunner.run(500);
    }

    /** A token created by the app, copied elsewhere, is recognised from the clipboard and opens what it stands for. */
    @Test
    public void createdTokenInClipboardOpensItsTarget() {
        Activity screen = controller.get();
        // The token is created through the app's own client, and its code is read from data.code
        // of the JSON reply. Wrapping the code in other words shows it is found inside surrounding
        // text.
        String code = ShareTokenHttpClient.addShareToken(controller.get(), "好物分享圈子", "", "class",
                "cn.drabevex.android.circle.CirclePostListActivity", "circleId=10001&title=好物分享").executeToJson()
                .getAsJsonObject("data").get("code").getAsString();
        ClipboardUtils.copyToClipboard(screen, "复制这条消息" + code + "打开App");
        // Pausing and then resuming prompts the screen to read the clipboard again.
        controller.pause().resume();
        AppRunner.runUntil(() -> texts(ShadowDialog.getLatestDialog()).contains("好物分享圈子"), 5000);
        assertEquals("", ClipboardUtils.getClipboardText(screen).toString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(300);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CirclePostListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("circleId"));
    }

    /** Delimiters must match; an unknown token is cached, so the same text is next offered as a goods search. */
    @Test
    public void unmatchedOrCachedTokenFallsBackToSearch() {
        Activity screen = controller.get();
        // The leading & and the trailing ∞ do not pair, so the text is not taken as a token and
        // the search dialog appears instead.
        ClipboardUtils.copyToClipboard(screen, "&abc123∞");
        controller.pause().resume();
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("要搜索剪贴板中的商品吗？"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(300);
        assertEquals("&abc123∞", shadowOf(screen).getNextStartedActivity().getStringExtra("searchInfo"));
        // Clears the recorded dialog, so the next wait sees only dialogs raised after this point.
        ShadowDialog.reset();

        ClipboardUtils.copyToClipboard(screen, "∞nosuch42∞");
        controller.pause().resume();
        // The unknown token is first looked up, not shown. The wait ends once CacheUtils holds an
        // entry keyed by the clipboard text, and by then no dialog may have appeared.
        AppRunner.runUntil(() -> !TextUtils.isEmpty(CacheUtils.readUrlCache(screen, "∞nosuch42∞", 86400)), 5000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // On the next resume the cached text leads straight to a dialog showing it.
        controller.pause().resume();
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("∞nosuch42∞"));
    }

    /**
     * Gathers the text of every TextView in a dialog's window. A null dialog gives an empty list,
     * so waits built on it just keep polling.
     */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Adds the view's own text before recursing into its children, so the texts come out depth
     * first in layout order.
     */
    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
