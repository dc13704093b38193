/*
 * Opens EasyWebActivity on a help page and checks the EasyWebFragment it hosts: the loaded URL,
 * the title, the bottom bar and the URL bridge onEasyWebCalled. open builds the activity from
 * intent extras and lets AppRunner run. Only then does fragment look the page up by the container
 * id blank_activity.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.bijia.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyWebFragmentTest {

    private static final String PAGE = "https://api.shopping-guide.example/help/webPage";

    private EasyWebActivity open(String args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyWebActivity.class).putExtra("title", "帮助中心")
                .putExtra("url", PAGE).putExtra("showBottomBar", args);
        EasyWebActivity web = Robolectric.buildActivity(EasyWebActivity.class, intent).setup().get();
        AppRunner.run(200);
        return web;
    }

    private static EasyWebFragment fragment(EasyWebActivity web) {
        return (EasyWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.blank_activity);
    }

    @Test
    public void thePageIsLoadedUnderItsTitleWithTheBottomBar() {
        EasyWebActivity web = open("1");
        EasyWebFragment page = fragment(web);
        // startsWith rather than equals, so the fragment may append to the URL before loading it.
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().startsWith(PAGE));
        assertTrue(AppRunner.texts(web).contains("帮助中心"));
        assertEquals(View.VISIBLE, page.mBottomNavBar.getVisibility());
    }

    @Test
    public void theUrlBridgeOpensNativeScreensAndLeavesPlainLinksToThePage() {
        EasyWebActivity web = open("0");
        EasyWebFragment page = fragment(web);
        // A link with no type and action is declined with false, leaving the WebView to load it. A
        // link that carries type=class and an action is handled and returns true. It starts that
        // screen, and the other query pairs, such as from=web, are copied onto it as extras.
        assertFalse(page.onEasyWebCalled(page.mWebView, "https://api.shopping-guide.example/help/other?x=1"));
        assertTrue(page.onEasyWebCalled(page.mWebView,
                "https://api.shopping-guide.example/go?type=class&action=com.dalviria.easyandroid.ui.EasyIntroActivity&from=web"));
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals("com.dalviria.easyandroid.ui.EasyIntroActivity", started.getComponent().getClassName());
        assertEquals("web", started.getStringExtra("from"));
    }
}
