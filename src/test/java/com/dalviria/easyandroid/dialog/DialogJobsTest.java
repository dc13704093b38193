/*
 * Drives each dialog fragment of the library on one EasyActivity, then the comment invite card.
 * shown lets AppRunner run before it reads Robolectric's latest dialog. Each step reads only the
 * most recent dialog, so the dialogs must be handled in the order they are shown. The clicks list
 * gathers the output of the alert and input callbacks and is compared once at the end.
 */
package com.dalviria.easyandroid.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.comment.CommentInviteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private static final String FEEDBACK = "cn.drabevex.android.feedback.FeedbackActivity";

    private static AlertDialog shown() {
        AppRunner.run(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachDialogShowsItsContentAndItsButtonDoesItsAction() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();

        EasyAlertDialogFragment.newInstance().title("Clear cache").content("Delete 12 MB?")
                .positiveButton("OK", (dialog, which) -> clicks.add("alert ok")).show(activity);
        AlertDialog alert = shown();
        assertEquals("Delete 12 MB?", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);

        EasyTypeDialogFragment.newInstance().title("News").content("Open the feedback form").positiveText("Go")
                .type("class").action(FEEDBACK).show(activity);
        AlertDialog typed = shown();
        assertEquals("Open the feedback form", ((TextView) typed.findViewById(R.id.easy_type_dialog_content)).getText().toString());
        typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertEquals(FEEDBACK, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(typed.isShowing());

        EasyInputDialogFragment.newInstance().title("Nick name").content("Ann")
                .positiveButton("Save", (dialog, editText) -> clicks.add("input " + editText.getText())).show(activity);
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);

        EasyTypeBigImageDialogFragment.newInstance().img("https://img.test/big.png").type("class").action(FEEDBACK).show(activity);
        AppRunner.run(100);
        Dialog big = ShadowDialog.getLatestDialog();
        // Tapping the image runs the class action, and the delete view dismisses the dialog.
        big.findViewById(R.id.easy_type_big_image_dialog_image).performClick();
        assertEquals(FEEDBACK, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        big.findViewById(R.id.easy_type_big_image_dialog_delete).performClick();
        AppRunner.run(100);
        assertFalse(big.isShowing());

        LoadingDialogFragment.newInstance().text("Saving").show(activity);
        AppRunner.run(100);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Saving", ((TextView) loading.findViewById(R.id.loading_dialog_text)).getText().toString());
        // dismissCurrent closes the loading dialog through a static call on the activity, with no
        // reference to the fragment shown above.
        LoadingDialogFragment.dismissCurrent(activity);
        AppRunner.run(100);
        assertFalse(loading.isShowing());

        // The typed, big-image and loading dialogs add nothing, so exactly two entries remain, in
        // click order.
        assertEquals("[alert ok, input Ann]", clicks.toString());
    }

    @Test
    public void theRateUsCardShowsOnTheThirdVisitAndItsFeedbackButtonOpensTheForm() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        int shown = 0;
        CommentInviteLayout card = null;
        // Each visit inflates a new card and calls showByTimes. The third call is expected to
        // return 1 and leave the card visible, so the visit count must be kept outside the card
        // instances.
        for (int visit = 1; visit <= 3; visit++) {
            card = (CommentInviteLayout) LayoutInflater.from(activity).inflate(cn.drabevex.android.R.layout.goods_detail_invite_layout, null);
            shown = card.showByTimes();
        }
        assertEquals(1, shown);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.findViewById(R.id.comment_invite_feedback).performClick();
        assertEquals(FEEDBACK, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CommentInviteLayout next = (CommentInviteLayout) LayoutInflater.from(activity).inflate(cn.drabevex.android.R.layout.goods_detail_invite_layout, null);
        // Once the card has been shown, a card inflated later returns a negative value from
        // showByTimes.
        assertTrue(next.showByTimes() < 0);
    }
}
