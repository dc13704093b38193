/*
 * Drives the intro banner by scrolling its RecyclerView, and lets each position change settle with
 * AppRunner.run before views are checked. The first test expects the done button to be hidden
 * mid-way, shown at position 3 and to open MainActivity. The second passes its own layouts through
 * the "layoutIds" extra and visits the slides out of order, ending back on the first. At each
 * position it checks that the shown slide's first TextView matches a fresh inflation of that
 * position's layout.
 */
package com.dalviria.easyandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.R;
import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyIntroActivityTest {

    @Test
    public void theLastSlideShowsTheDoneButtonWhichOpensTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyIntroActivity.class);
        EasyIntroActivity intro = Robolectric.buildActivity(EasyIntroActivity.class, intent).setup().visible().get();
        RecyclerView slides = ((EasyBannerLayout) intro.findViewById(R.id.intro_easy_banner_layout)).getEasyBannerView();
        View done = intro.findViewById(R.id.intro_bottom_done);
        // At position 1 done must be INVISIBLE, so it keeps its place in the layout but cannot be
        // seen.
        slides.scrollToPosition(1);
        AppRunner.run(200);
        assertEquals(View.INVISIBLE, done.getVisibility());

        // Position 3 is where the done button is expected to appear.
        slides.scrollToPosition(3);
        AppRunner.run(200);
        assertEquals(View.VISIBLE, done.getVisibility());
        // ClickUtils.lastClickTime is static and shared, so it is reset to keep this click from
        // counting as a fast repeat of an earlier tap.
        ClickUtils.lastClickTime = 0;
        done.performClick();
        assertEquals("cn.drabevex.bijia.ui.MainActivity", shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlideShownAgainAfterTheOthersKeepsItsOwnLayout() {
        // The fifth entry borrows a layout from another screen, so one slide differs from the four
        // intro layouts.
        int[] layouts = {R.layout.intro_silde1, R.layout.intro_silde2, R.layout.intro_silde3, R.layout.intro_silde4, R.layout.goods_search_suggest_item};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyIntroActivity.class).putExtra("layoutIds", layouts);
        EasyIntroActivity intro = Robolectric.buildActivity(EasyIntroActivity.class, intent).setup().visible().get();
        RecyclerView slides = ((EasyBannerLayout) intro.findViewById(R.id.intro_easy_banner_layout)).getEasyBannerView();
        // The order 1, 2, 3, 4, 0 binds the first slide again only after all the others, which
        // would show if a recycled view kept another slide's content.
        for (int position : new int[]{1, 2, 3, 4, 0}) {
            slides.scrollToPosition(position);
            AppRunner.run(200);
            // Inflating the expected layout on its own gives reference text that does not depend
            // on the adapter.
            View shown = LayoutInflater.from(intro).inflate(layouts[position], null);
            assertEquals(((TextView) ((ViewGroup) shown).getChildAt(0)).getText().toString(),
                    ((TextView) ((ViewGroup) slides.findViewHolderForAdapterPosition(position).itemView).getChildAt(0)).getText().toString());
        }
    }
}
