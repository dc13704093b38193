/*
 * Runs the goods screens as a user would, against the data BackendStandIn serves: home feed,
 * category tab, list tabs, search, detail, shop, browsing history, price tips and server-driven
 * lists. The helpers find views by their visible text or hint, tap the nearest clickable ancestor
 * and follow any activity it starts, or wait up to ten seconds for a text to appear. Tests open
 * MainActivity directly instead of through the splash, so setUp starts BackendStandIn and grants
 * the permissions first. The tall screen qualifier lets more list rows be laid out and found by
 * their text.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.video.VideoPlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The goods jobs from the screens that open them, on the backend stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class GoodsJobsTest {

    @Before
    public void setUp() {
        // AppRunner.launch is skipped in these tests, and it is what would otherwise start
        // BackendStandIn.
        BackendStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppRunner.PERMISSIONS);
    }

    /**
     * Matches a substring of any visible text. AppRunner.texts(...).contains needs the whole text
     * to match.
     */
    static boolean shows(Activity activity, String text) {
        for (String t : AppRunner.texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void waitFor(Activity activity, String text) {
        // On time-out the message lists the texts actually on screen, showing what appeared
        // instead.
        assertTrue(text + " not shown in " + AppRunner.texts(activity), AppRunner.runUntil(() -> shows(activity, text), 10000));
    }

    /**
     * Depth-first search for the first visible TextView whose text or hint contains the text. Text
     * and hint are joined with | so a search box that shows only a hint still matches. A hidden
     * view cuts off its whole subtree.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (((TextView) view).getText() + "|" + ((TextView) view).getHint()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest clickable view holding the text and returns the activity it starts, if any. */
    public static Activity tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown", view);
        // Labels inside rows are often not clickable themselves, so the walk climbs from the
        // matched view to the first clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Returns null when the tap starts no activity within 3 seconds, for example when it only
        // switches a tab or copies text.
        return AppRunner.follow(activity, 3000);
    }

    /**
     * Clicks every view with this id that has a click listener, anywhere in the tree and whether
     * visible or not. Once a view matches, its children are not searched.
     */
    static void clickListened(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickListened(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    public static Activity main() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a known home feed item makes sure the first page has loaded before a test
        // taps anything.
        waitFor(main, "法式碎花雪纺连衣裙");
        return main;
    }

    static void selectTab(Activity main, int tab) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(tab);
        AppRunner.run(1500);
    }

    static Activity list(String args) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens GoodsListActivity through the same router the app uses, passing args as its
        // parameter string, and brings up the activity that was started.
        EasyTypeAction.startAction(main, "", "class", GoodsListActivity.class.getName(), args);
        return AppRunner.open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeFeedAndCategoryTab() {
        Activity main = main();
        waitFor(main, "每日爆款");
        ViewPager pager = main.findViewById(R.id.category_home_viewpager);
        // Page 3 of the home category pager must show its own goods once loaded.
        pager.setCurrentItem(3);
        AppRunner.run(2000);
        waitFor(main, "每日坚果混合装");
    }

    @Test
    public void categoryIndexOpensSubCategory() {
        Activity main = main();
        selectTab(main, 1);
        tap(main, "男装");
        waitFor(main, "休闲裤");
        Activity list = tap(main, "休闲裤");
        // The sub-category's id reaches the list as the categoryId extra. The list must show that
        // category's goods and not an item of another category.
        assertEquals("202", list.getIntent().getStringExtra("categoryId"));
        waitFor(list, "冰丝九分休闲裤男");
        assertFalse(shows(list, "免烫商务长袖衬衫男"));
    }

    @Test
    public void haoDanKuFeeds() {
        Activity main = main();
        selectTab(main, 2);
        waitFor(main, "券后价");
        tap(main, "券后价");
        // Tapping the 券后价 text is expected to put text containing it on the clipboard.
        assertTrue(clipboard(main).contains("券后价"));
        main.findViewById(R.id.haodanku_selected_item_list_item_image_1).performClick();
        // The image with id suffix 1 must open an activity carrying index 1.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("index", 0));
    }

    public static String clipboard(Activity activity) {
        // Fails with a NullPointerException when nothing has been copied, since getPrimaryClip
        // then returns null.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void searchShowsResults() {
        Activity main = main();
        Activity search = tap(main, "搜索");
        waitFor(search, "热门搜索");
        Activity results = tap(search, "T恤");
        waitFor(results, "印花字母T恤");
        assertFalse(shows(results, "法式碎花雪纺连衣裙"));
        // The Tmall filter is clicked by id through its listener. The results must reload,
        // dropping the earlier item and showing one that passes the filter.
        clickListened(results.getWindow().getDecorView(), R.id.goods_list_filter_tmall);
        assertTrue(AppRunner.runUntil(() -> !shows(results, "印花字母T恤"), 5000));
        waitFor(results, "纯棉短袖T恤女");
        // Back from the results leaves the searched text in the search box.
        results.onBackPressed();
        // The result the finished results screen set is handed to the search screen by hand. The
        // search screen then puts the searched text back into its box.
        shadowOf(search).receiveResult(results.getIntent(), shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals("T恤", ((TextView) search.findViewById(R.id.titlebar_search_input)).getText().toString());
        TextView box = search.findViewById(R.id.titlebar_search_input);
        // A query containing & must reach the next screen whole, as the searchInfo extra.
        box.setText("T恤&短袖");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("T恤&短袖", shadowOf(search).getNextStartedActivity().getStringExtra("searchInfo"));
    }

    @Test
    public void detailShowsShopPriceTrendAndHistory() {
        Activity main = main();
        Activity detail = tap(main, "法式碎花雪纺连衣裙");
        waitFor(detail, "悦衣天猫旗舰店");
        waitFor(detail, "历史最低");
        Activity shop = tap(detail, "进店");
        waitFor(shop, "描述");
        waitFor(shop, "纯色方领泡泡袖连衣裙");
        // A later item whose id is the tail of this one's (610000000001) leaves it in the history.
        Goods tail = GsonUtils.fromJson(GsonUtils.toJson(GoodsBrowsingHistoryUtils.historyList(detail).get(0)), Goods.class);
        tail.setItemId("10000000001");
        tail.setGoodsName("同款短袖连衣裙");
        GoodsBrowsingHistoryUtils.historyAdd(detail, tail);
        selectTab(main, 3);
        Activity history = tap(main, "浏览记录");
        // Any activity the history screen starts is brought up and left. The checks stay on the
        // history screen.
        AppRunner.follow(history, 3000);
        waitFor(history, "同款短袖连衣裙");
        waitFor(history, "法式碎花雪纺连衣裙");
    }

    @Test
    public void detailAddsTheVideoItsExtraInfoBrings() {
        Activity search = tap(main(), "搜索");
        waitFor(search, "热门搜索");
        Activity results = tap(search, "蓝牙耳机");
        waitFor(results, "真无线蓝牙耳机");
        Activity detail = tap(results, "真无线蓝牙耳机");
        assertTrue(AppRunner.runUntil(() -> detail.findViewById(R.id.goods_detail_goods_video_type_layout).getVisibility() == View.VISIBLE, 10000));
        AppRunner.run(300); // past ClickUtils' fast-click window
        // The video option is clicked by id through its listener. The play layout must appear, and
        // the player must hold the video URL the detail's extra info supplies.
        clickListened(detail.getWindow().getDecorView(), R.id.goods_detail_goods_video_type_video);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_detail_goods_video_play_layout).getVisibility());
        VideoPlayView player = detail.findViewById(R.id.goods_detail_goods_video_play_view);
        assertEquals("https://api.shopping-guide.example/video/goods_15.mp4", player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void priceAtHistoricalLowShowsLowTip() {
        Activity main = main();
        // Opens the detail straight from an itemId through the router, for an item expected to
        // show the historical-low tip with its arrow.
        EasyTypeAction.startAction(main, "", "class", GoodsDetailActivity.class.getName(), "itemId=610000000006");
        Activity detail = AppRunner.open(shadowOf(main).getNextStartedActivity());
        waitFor(detail, "历史最低 ↘");
    }

    @Test
    public void serverDrivenLists() {
        // specialTabMode=1 gives a tabbed list, specialId alone gives a list with its first tab
        // selected, and title alone gives a plain list. Each case waits for goods known to be in
        // the served data.
        Activity tabs = list("specialId=1&specialTabMode=1");
        waitFor(tabs, "茶饮");
        waitFor(tabs, "法式碎花雪纺连衣裙");
        Activity special = list("specialId=1");
        waitFor(special, "夏日清凉节");
        waitFor(special, "法式碎花雪纺连衣裙");
        // The first tab of the special list is selected, so an item from another tab must not
        // show.
        assertFalse("the selected first tab shows only its goods", shows(special, "高山乌龙茶"));
        Activity plain = list("title=x");
        waitFor(plain, "免烫商务长袖衬衫男");
    }
}
