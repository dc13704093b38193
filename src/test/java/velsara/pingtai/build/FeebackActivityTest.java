/*
 * Drives the feedback form end to end under Robolectric. A plain host activity fires the router
 * call, and the test captures the intent that call started and builds the form from it. It then
 * submits once with empty text and once with text, checking the toasts, the progress dialog and
 * whether the button can be clicked.
 */
package velsara.pingtai.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalviria.easyandroid.EasyTypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The plain feedback form, opened through the router. */
@RunWith(RobolectricTestRunner.class)
public class FeebackActivityTest {

    @Test
    public void emptyTextIsRefusedAndTextIsSubmitted() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EasyTypeAction.startAction(host, "反馈", "class", FeebackActivity.class.getName(), "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The form is built from the intent the router actually started, so it receives whatever
        // the router put into it.
        FeebackActivity form = Robolectric.buildActivity(FeebackActivity.class, intent).setup().get();
        // Views are found by position: the content frame's first child is the form's root layout,
        // whose child 0 is the text field and child 2 the submit button, so reordering that layout
        // breaks these casts.
        LinearLayout content = (LinearLayout) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        EditText text = (EditText) content.getChildAt(0);
        Button submit = (Button) content.getChildAt(2);

        // An empty submit must be refused before any work starts: a toast, no dialog, and the
        // button stays enabled.
        submit.performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(submit.isClickable());

        text.setText("搜索结果加载慢");
        submit.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(submit.isClickable());
        // Idling the main looper for 2000 ms lets the delayed completion run, which must dismiss
        // the dialog, show the success toast and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
        assertEquals("意见提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isClickable());
    }
}
