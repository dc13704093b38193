/*
 * Builds an EasyViewPagerLoopAdapter on an EasyViewPager and loads items through setPageItems with
 * a code, message, list and page. With three items the pager must open on "a" with "c" just before
 * it, and convert must receive real positions. With one item the loop is off, and an error code
 * shows its message in the loading layout.
 */
package com.dalviria.easyandroid.view.viewpager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The invite posters' pager: it opens on the first poster in the middle of the loop, so both sides swipe round. */
@RunWith(RobolectricTestRunner.class)
public class EasyViewPagerLoopAdapterTest {

    @Test
    public void opensOnTheFirstItemWithRoomOnBothSides() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        LoadingLayout loadingLayout = new LoadingLayout(activity, null);
        EasyViewPager viewPager = new EasyViewPager(activity);
        EasyViewPagerLoopAdapter<String> adapter = new EasyViewPagerLoopAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(View itemView, String item, int position) {
                ((TextView) itemView).setText(position + ":" + item);
            }
        };
        viewPager.setAdapter(adapter);

        // Code 0 with three items is a success, so the loading layout is hidden and the pager is
        // positioned on the first item.
        adapter.setPageItems(activity, loadingLayout, viewPager, 0, "", Arrays.asList("a", "b", "c"), 1, null);
        int current = viewPager.getCurrentItem();
        assertEquals("a", adapter.getItem(current));
        // current - 1 wraps round to the last item, "c", and instantiateItem hands convert its
        // real position 2, giving "2:c".
        assertEquals("c", adapter.getItem(current - 1));
        assertEquals("2:c", ((TextView) adapter.instantiateItem(viewPager, current - 1)).getText().toString());
        assertEquals(View.GONE, loadingLayout.getVisibility());

        adapter.setPageItems(activity, loadingLayout, viewPager, 0, "", Collections.singletonList("a"), 1, null);
        assertEquals(1, adapter.getCount());
        // One item gives a count of 1 and current item 0, so there is nothing to swipe to.
        assertEquals(0, viewPager.getCurrentItem());

        // Code -2 with a null list puts the given message into the loading layout's text.
        adapter.setPageItems(activity, loadingLayout, viewPager, -2, "网络未连接", null, 1, null);
        assertEquals("网络未连接", loadingLayout.getLoadingTextView().getText().toString());
    }
}
