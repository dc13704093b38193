package cn.drabevex.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.circle.content.ContentInfoLayoutUtils;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.stub.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * The circle list built in signIn; later tests use it as the context for HTTP calls and
     * layouts.
     */
    private CircleListActivity circles;

    @Before
    public void signIn() {
        // Starts the backend, grants permissions and builds the list before logging in; each test
        // then begins after waiting up to 5 seconds for a current user.
        BackendStandIn.start();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
        circles = Robolectric.buildActivity(CircleListActivity.class).setup().get();
        UserBaseHttpClient.userLogin(circles, "13800000000", "12345678",
                obj -> UserBaseUtils.parseUserLogin(circles, obj, UserBaseHttpClient.UserLoginEvent.FLAG_ACCOUNT, false));
        AppRunner.runUntil(() -> UserBaseUtils.getCurUser(circles, false) != null, 5000);
    }

    /** Circle list, a circle's posts, a post's detail with its blocks and comments; upvote, comment, report, share. */
    @Test
    public void browseCirclesToPostDetail() {
        // Waits for the circle list to load before searching its rows.
        AppRunner.runUntil(() -> AppRunner.texts(circles).contains("分享你发现的好物"), 5000);
        // Rows are found by visible text, so the test does not depend on row order.
        clickRow(circles, R.id.swipe_target, position(circles, R.id.swipe_target, "好物分享"));
        Activity posts = AppRunner.follow(circles, 3000);
        AppRunner.runUntil(() -> ((RecyclerView) posts.findViewById(R.id.swipe_target)).getAdapter().getItemCount() > 1, 5000);
        clickRow(posts, R.id.swipe_target, position(posts, R.id.swipe_target, "这款耳机降噪真的可以"));
        Activity detail = AppRunner.follow(posts, 3000);
        AppRunner.runUntil(() -> AppRunner.texts(detail).contains("同款，降噪确实好"), 5000);
        // The post's two content blocks become two children of the head layout.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.circle_post_detail_head_content_layout)).getChildCount());
        assertTrue(AppRunner.texts(detail).contains("通勤地铁上戴着很安静，续航一周一充。"));

        TextView upvote = detail.findViewById(R.id.circle_post_detail_head_upvote);
        int upvotes = Integer.parseInt(upvote.getText().toString());
        // The count rises by one on the first click; after a 1-second pause, a second click must
        // leave it unchanged.
        upvote.performClick();
        assertEquals("" + (upvotes + 1), upvote.getText().toString());
        AppRunner.run(1000);
        upvote.performClick(); // an upvoted post is not upvoted again
        assertEquals("" + (upvotes + 1), upvote.getText().toString());

        ((EditText) detail.findViewById(R.id.circle_post_detail_comment_input)).setText("音质也不错");
        AppRunner.run(1000);
        // Submitting the typed comment must show the success toast within 5 seconds.
        detail.findViewById(R.id.circle_post_detail_comment_submit).performClick();
        AppRunner.runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        AppRunner.run(1000);
        // Report asks for confirmation; the positive button of the latest AppCompat dialog sends
        // it.
        detail.findViewById(R.id.circle_post_detail_head_report).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.runUntil(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000);

        AppRunner.run(1000);
        detail.findViewById(R.id.circle_post_detail_head_share).performClick();
        // Share first starts another activity, which is followed, before the share board appears
        // as a framework AlertDialog.
        AppRunner.follow(detail, 5000);
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the copy-link item by its label, so item order does not matter; the clipboard must
        // then hold a link containing /s/.
        shadowOf(board).clickOnItem(Arrays.asList(shadowOf(board).getItems()).indexOf(detail.getString(R.string.social_copy_link)));
        assertTrue(ClipboardUtils.getClipboardText(detail).toString().contains("/s/"));
    }

    /** Write a post with an uploaded image and a chosen goods, then find it and a comment under "my posts". */
    @Test
    public void writePostThenMyPostsAndComments() throws Exception {
        // Builds the add-post screen directly and fills title and content before attaching media.
        CirclePostAddActivity add = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.circle_post_add_title)).setText("新买的台灯");
        ((EditText) add.findViewById(R.id.circle_post_add_content)).setText("光线柔和");

        add.findViewById(R.id.circle_post_add_bottom_image).performClick();
        // Writes a 40x40 PNG whose path is returned in the EXTRA_RESULT list of the picker's
        // result.
        File picture = new File(add.getCacheDir(), "lamp.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", new ArrayList<>(Arrays.asList(picture.getPath()))));

        AppRunner.run(1000);
        add.findViewById(R.id.circle_post_add_bottom_goods).performClick();
        // The goods chooser is opened from the intent the add screen started; its search box is
        // the first EditText in its window.
        Intent chooserIntent = shadowOf(add).getNextStartedActivity();
        Activity chooser = AppRunner.open(chooserIntent);
        EditText search = findEditText(chooser.getWindow().getDecorView());
        search.setText("连衣裙");
        // Fires the IME search action as the keyboard would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppRunner.runUntil(() -> ((RecyclerView) chooser.findViewById(R.id.swipe_target)).getAdapter().getItemCount() > 1, 5000);
        clickRow(chooser, R.id.swipe_target, position(chooser, R.id.swipe_target, "法式碎花雪纺连衣裙 夏季新款收腰显瘦中长裙"));
        // Clicking a goods row must finish the chooser; its result code and intent are then handed
        // back to the add screen by hand.
        assertTrue(chooser.isFinishing());
        shadowOf(add).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        AppRunner.run(1000);
        // Submit is found by its button text anywhere in the window; the screen must finish with
        // RESULT_OK within 10 seconds.
        clickText(add.getWindow().getDecorView(), add.getString(R.string.button_submit));
        AppRunner.runUntil(add::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        CircleUserPostListActivity mine = Robolectric.buildActivity(CircleUserPostListActivity.class).setup().get();
        AppRunner.runUntil(() -> AppRunner.texts(mine).contains("新买的台灯"), 5000);
        clickRow(mine, R.id.swipe_target, position(mine, R.id.swipe_target, "新买的台灯"));
        CirclePostDetailActivity detail = (CirclePostDetailActivity) AppRunner.follow(mine, 3000);
        AppRunner.runUntil(() -> AppRunner.texts(detail).contains("光线柔和"), 5000);
        LinearLayout blocks = detail.findViewById(R.id.circle_post_detail_head_content_layout);
        // The new post shows two content blocks, and the chosen goods title appears on its detail
        // page.
        assertEquals(2, blocks.getChildCount());
        assertTrue(AppRunner.texts(detail).contains("法式碎花雪纺连衣裙 夏季新款收腰显瘦中长裙"));

        // Switches the user's list to index 1, then waits until a laid-out row carries the
        // comment-list post title view.
        mine.select(1);
        AppRunner.runUntil(() -> laidOut(mine, R.id.swipe_target).findViewById(R.id.circle_user_post_comment_list_item_post_title) != null, 5000);
        // Opening the first commented row must lead to a post detail that stays open.
        clickRow(mine, R.id.swipe_target, 0);
        Activity commented = AppRunner.follow(mine, 3000);
        assertTrue(commented instanceof CirclePostDetailActivity);
        assertFalse(commented.isFinishing());
    }

    /** Post detail pages its comments: loading more brings the next page, not page 1 again. */
    @Test
    public void postDetailLoadsTheNextCommentPage() {
        // Creates a post and 23 comments synchronously before the detail page opens.
        EasyObjectEvent<CirclePost> post = CircleHttpClient.postAdd(circles, "10002", "评论分页", content("text", "正文"), null, "", "", "")
                .executeToEasyObject(CirclePost.class);
        for (int i = 1; i <= 23; i++) {
            CircleHttpClient.postCommentAdd(circles, post.data.getPostId(), content("text", "第" + i + "条")).executeToEasyBase();
        }
        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class,
                new Intent().putExtra("postId", post.data.getPostId())).setup().get();
        RecyclerView comments = detail.findViewById(R.id.circle_post_detail_comment_recyclerview);
        // The first page holds 20 comments.
        AppRunner.runUntil(() -> comments.getAdapter().getItemCount() == 20, 5000);
        // onLoad asks for the next page.
        detail.onLoad();
        AppRunner.runUntil(() -> comments.getAdapter().getItemCount() > 20, 5000);
        Set<String> ids = new HashSet<>();
        for (CirclePostComment c : ((CirclePostDetailActivity.PostDetailCommentListAdapter) comments.getAdapter()).getList()) {
            ids.add(c.getCommentId());
        }
        // 23 distinct ids and 23 rows: if page 1 were fetched again, the list would hold 40 rows
        // with only 20 distinct ids.
        assertEquals(23, ids.size());
        assertEquals(23, comments.getAdapter().getItemCount());
    }

    /** Each text or image block gets its own view, in order. */
    @Test
    public void contentBlocksEachGetTheirOwnView() {
        LinearLayout layout = new LinearLayout(circles);
        List<ContentInfo> blocks = content("text", "第一段");
        blocks.addAll(content("image", "https://api.shopping-guide.example/img/post_9_1.png"));
        blocks.addAll(content("text", "第二段"));
        // Three blocks must give three children in order: text at 0 and 2, with the image between
        // them.
        ContentInfoLayoutUtils.addContentInfoLayout(layout, blocks);
        assertEquals(3, layout.getChildCount());
        assertEquals("第一段", ((TextView) layout.getChildAt(0).findViewById(R.id.circle_post_content_data_text)).getText().toString());
        assertEquals("第二段", ((TextView) layout.getChildAt(2).findViewById(R.id.circle_post_content_data_text)).getText().toString());
    }

    /**
     * Returns a mutable one-element list so callers can addAll further blocks.
     */
    static List<ContentInfo> content(String type, String text) {
        ContentInfo info = new ContentInfo();
        info.setDataType(type);
        info.setDataContent(text);
        return new ArrayList<>(Arrays.asList(info));
    }

    static RecyclerView laidOut(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A measure and layout pass at 1080x8000 gives rows within that height child views to
        // search and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    static int position(Activity activity, int recyclerId, String text) {
        RecyclerView list = laidOut(activity, recyclerId);
        // Only laid-out children are searched; returns the adapter position of the first row with
        // any text containing the given string.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        // Failing with AssertionError makes a missing row a test failure rather than an index
        // error.
        throw new AssertionError(text + " not listed");
    }

    static void clickRow(Activity activity, int recyclerId, int position) {
        AppRunner.run(300); // past ClickUtils' fast-click window
        // The position must belong to a laid-out row, or the holder lookup returns null.
        laidOut(activity, recyclerId).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void collect(View view, List<String> texts) {
        // TextView subclasses such as EditText and Button also count; text is gathered
        // depth-first.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static boolean clickText(View view, String text) {
        // Needs an exact, shown text match; performClick is true only when a click listener ran,
        // so a match without one lets the search go on.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first; returns the first EditText met, or null when the tree has none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
