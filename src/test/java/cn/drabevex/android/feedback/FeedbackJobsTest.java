/*
 * Drives the feedback form end to end under Robolectric. It logs in through UserJobsTest.login,
 * opens FeedbackActivity through EasyTypeAction with a tag argument, and attaches one image by
 * answering the image selector's request with a real PNG file. It then types uniquely stamped text
 * and submits. After the confirmation dialog's positive button, the form must finish. The same
 * router with list=1 then opens the user's own list, which must show both the submitted text and
 * the tag that was passed in.
 */
package cn.drabevex.android.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyTypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserJobsTest;
import cn.drabevex.android.user.UserLoginActivity;
import cn.drabevex.bijia.AppRunner;

/** The feedback form with a passed tag and an image, then the user's own list. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    @Test
    public void taggedFeedbackWithImageShowsInTheUsersList() throws Exception {
        UserLoginActivity host = UserJobsTest.login("13900000000", "87654321");
        EasyTypeAction.startAction(host, "", "class", FeedbackActivity.class.getName(), "tag=产品建议");
        Activity form = AppRunner.open(shadowOf(host).getNextStartedActivity());

        RecyclerView images = form.findViewById(R.id.feedback_add_image_recyclerview);
        // The RecyclerView is measured and laid out by hand so that it has child views. Without a
        // layout, getChildAt(0) returns null and there is no cell to click.
        images.measure(0, 0);
        images.layout(0, 0, 1080, 400);
        images.getChildAt(0).performClick();
        // Clicking the first cell starts the image selector. Its intent is kept so that the result
        // below is delivered against that same request.
        Intent selector = shadowOf(form).getNextStartedActivity();
        File picked = new File(form.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> selected = new ArrayList<>();
        selected.add(picked.getAbsolutePath());
        // Answers the selector as if one picture had been chosen. The path sits under EXTRA_RESULT
        // and points at a 64x64 PNG that really exists in the cache dir.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", selected));

        // System.nanoTime() makes the text unique, so the list check at the end cannot match
        // feedback left by an earlier run.
        String content = "搜索结果不全 " + System.nanoTime();
        ((EditText) form.findViewById(R.id.feedback_add_content)).setText(content);
        form.findViewById(R.id.feedback_add_submit).performClick();
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(300);
        assertTrue(form.isFinishing());

        EasyTypeAction.startAction(host, "", "class", FeedbackActivity.class.getName(), "list=1");
        Activity mine = AppRunner.open(shadowOf(host).getNextStartedActivity());
        assertTrue(AppRunner.runUntil(() -> AppRunner.texts(mine).contains(content), 5000));
        assertTrue(AppRunner.texts(mine).contains("产品建议"));
    }
}
