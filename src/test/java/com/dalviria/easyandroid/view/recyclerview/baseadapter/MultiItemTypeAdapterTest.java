/*
 * Builds a CommonHeaderFooterAdapter of Goods on a two-column grid with one header, plus a
 * RefreshLayout and a LoadingLayout, and feeds it pages through setPageItems. Each page carries a
 * result code, message, list and page number. The paging test checks that page 1 replaces the
 * list, later pages append while skipping a repeated itemId, and failures keep the list. It also
 * checks that an empty first page shows the finish, server or default error text. The second test
 * checks view types and spans for header, items and footer, and how CommonLoopAdapter maps large
 * positions onto real ones.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.drabevex.dailycoupon.ui.goods.Goods;

/** The paging, header/footer and loop rules the list screens and banners rest on. */
@RunWith(RobolectricTestRunner.class)
public class MultiItemTypeAdapterTest {
    private EasyActivity activity;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private CommonHeaderFooterAdapter<Goods> adapter;
    /**
     * Records "position:itemId" for each convert call, so the position convert receives can be
     * checked.
     */
    private final List<String> bound = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        // Two spans let full-width rows (span 2) be told apart from single items (span 1).
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = new CommonHeaderFooterAdapter<Goods>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, Goods item, int position) {
                bound.add(position + ":" + item.getItemId());
            }
        };
        recyclerView.setAdapter(adapter);
        // The one header shifts every item's adapter position up by one.
        adapter.addHeaderView(new TextView(activity));
        refreshLayout = new RefreshLayout(activity);
        // Load-more is tied to the RecyclerView with an empty callback; only the refresh and load
        // flags are checked.
        refreshLayout.setOnLoadListener(recyclerView, () -> { });
        loadingLayout = new LoadingLayout(activity, null);
    }

    private static List<Goods> goods(int from, int to) {
        List<Goods> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Goods g = new Goods();
            g.setItemId("g" + i);
            list.add(g);
        }
        return list;
    }

    private void page(int code, String message, List<Goods> list, int page) {
        adapter.setPageItems(activity, loadingLayout, refreshLayout, recyclerView, code, message, list, page, null);
    }

    /**
     * Returns "" while the loading layout is not VISIBLE, so an empty result means the list itself
     * is on screen.
     */
    private String loadingText() {
        return loadingLayout.getVisibility() == View.VISIBLE ? loadingLayout.getLoadingTextView().getText().toString() : "";
    }

    @Test
    public void pagesReplaceThenAppendAndLoadMoreWhilePagesRemain() {
        refreshLayout.setRefreshing(true);
        // A first page of 20 fills the list, hides the loading layout, stops refreshing and leaves
        // load-more on.
        page(0, "成功", goods(0, 20), 1);
        assertEquals(20, adapter.getList().size());
        assertEquals(View.GONE, loadingLayout.getVisibility());
        assertFalse(refreshLayout.isRefreshing());
        assertTrue(refreshLayout.isLoadEnabled());

        // the next page repeats the last goods of page 1 (a new object with the same itemId)
        refreshLayout.setLoading(true);
        // g19 to g21 repeat g19 by itemId, so only g20 and g21 are added: 20 + 2 = 22. The page
        // becomes 2, and this short page of 3 turns load-more off.
        page(0, "成功", goods(19, 22), 2);
        assertEquals(22, adapter.getList().size());
        assertEquals(2, adapter.getPage());
        assertFalse(refreshLayout.isLoading());
        assertFalse(refreshLayout.isLoadEnabled());

        // A failed page 3 keeps all 22 items and leaves the loading layout hidden.
        page(500, "服务器错误", null, 3);
        assertEquals(22, adapter.getList().size());
        assertEquals("", loadingText());

        // A new page 1 replaces the list instead of appending, leaving only g5.
        page(0, "成功", goods(5, 6), 1);
        assertEquals(1, adapter.getList().size());
        assertEquals("g5", adapter.getList().get(0).getItemId());

        // On an empty first page the loading layout shows list_loading_finish. A 500 shows the
        // server's own message, and code -1 with an empty message falls back to
        // tips_loading_error.
        page(0, "成功", new ArrayList<Goods>(), 1);
        assertEquals(activity.getString(R.string.list_loading_finish), loadingText());
        page(500, "服务器错误", null, 1);
        assertEquals("服务器错误", loadingText());
        page(-1, "", null, 1);
        assertEquals(activity.getString(R.string.tips_loading_error), loadingText());
    }

    @Test
    public void headerAndFooterPositionsAndTheLoopsRealPositions() {
        // Two goods plus the header give 4 rows: header at 0, items at 1 and 2, and one more row
        // after them at 3.
        page(0, "成功", goods(0, 2), 1);
        assertEquals(4, adapter.getItemCount());
        int itemType = adapter.getItemViewType(1);
        assertNotEquals(itemType, adapter.getItemViewType(0));
        assertNotEquals(itemType, adapter.getItemViewType(3));
        adapter.onBindViewHolder(adapter.createViewHolder(recyclerView, adapter.getItemViewType(0)), 0);
        // Binding position 2 reaches convert with position 2 and item g1 (2 minus one header); the
        // header bind at 0 records nothing.
        adapter.onBindViewHolder(adapter.createViewHolder(recyclerView, itemType), 2);
        assertEquals(Collections.singletonList("2:g1"), bound);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        // Header and last row each take both columns, while the items take one each.
        assertEquals(Arrays.asList(2, 1, 1, 2), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(2), spans.getSpanSize(3)));

        final List<String> banners = new ArrayList<>();
        CommonLoopAdapter<String> loop = new CommonLoopAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item, int realPosition) {
                banners.add(realPosition + ":" + item);
            }
        };
        // A single item gives a count of 1, so there is no loop; three items give
        // Integer.MAX_VALUE.
        loop.setItems(Collections.singletonList("a"));
        assertEquals(1, loop.getItemCount());
        loop.setItems(Arrays.asList("a", "b", "c"));
        assertEquals(Integer.MAX_VALUE, loop.getItemCount());
        // Position 7 maps to real position 1, item "b", which 7 mod 3 = 1 gives; convert receives
        // the real position, and getItem agrees.
        loop.onBindViewHolder(loop.createViewHolder(recyclerView, loop.getItemViewType(7)), 7);
        assertEquals(Collections.singletonList("1:b"), banners);
        assertEquals("b", loop.getItem(7));
    }
}
