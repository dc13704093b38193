/*
 * Starts VideoPlayActivity through EasyTypeAction's "class" action, passing its title and videoUrl
 * as key=value pairs, and opens the resulting intent. The test checks that the player in
 * goods_video_play_view has that URL as its current item and is set to play when ready. It also
 * checks that the title text appears exactly once in the title bar.
 */
package com.dalviria.easyandroid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayJobsTest {

    @Test
    public void theVideoScreenHandsItsUrlToThePlayerUnderItsTitle() {
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        String url = "https://video.test/goods/42.mp4";
        EasyTypeAction.startAction(caller, "", "class", VideoPlayActivity.class.getName(), "title=Goods video&videoUrl=" + url);
        Activity screen = AppRunner.open(shadowOf(caller).getNextStartedActivity());

        Player player = ((VideoPlayView) screen.findViewById(R.id.goods_video_play_view)).getPlayer();
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        ArrayList<View> title = new ArrayList<>();
        // findViewsWithText collects every title-bar view with this text, so a count of 1 means
        // the title is shown once and not repeated.
        screen.findViewById(R.id.titlebar).findViewsWithText(title, "Goods video", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }
}
