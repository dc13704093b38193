/*
 * Exercises EasyTypeAction, which dispatches on a type string plus an action string. It covers the
 * EasyTypeActionActivity trampoline for url, startAction for the class, app, url and empty types,
 * and copying to the clipboard. Each case inspects either the next Intent that Robolectric
 * recorded or the system clipboard, so no target screen actually runs.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasyTypeActionTest {

    @Test
    public void theTrampolineOpensAUrlInTheBrowserWithItsOptionsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://api.shopping-guide.example/help/routerPage";
        // args uses query syntax: each key=value pair becomes its own string extra on the web
        // intent, next to url and title, so showTitleBar reads "0" and rightAction reads "share".
        Intent intent = new Intent(app, EasyTypeActionActivity.class).putExtra("title", "帮助").putExtra("type", "url")
                .putExtra("action", url).putExtra("args", "showTitleBar=0&rightAction=share");
        EasyTypeActionActivity trampoline = Robolectric.buildActivity(EasyTypeActionActivity.class, intent).setup().get();
        Intent web = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertEquals("帮助", web.getStringExtra("title"));
        assertEquals("0", web.getStringExtra("showTitleBar"));
        assertEquals("share", web.getStringExtra("rightAction"));
        // isFinishing shows that the trampoline closes itself once it has forwarded the intent.
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void classArgsBecomeTypedExtrasAndUnknownTargetsAreRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A key prefixed with an underscore names the type of another key. _integer=count makes
        // count the int extra 3, and _boolean=flag makes flag the boolean true. from has no such
        // prefix, so it stays a string.
        assertTrue(EasyTypeAction.startAction(host, "引导", "class", "com.dalviria.easyandroid.ui.EasyIntroActivity",
                "from=router&_integer=count&count=3&_boolean=flag&flag=true"));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dalviria.easyandroid.ui.EasyIntroActivity", started.getComponent().getClassName());
        assertEquals("引导", started.getStringExtra("title"));
        assertEquals("router", started.getStringExtra("from"));
        assertEquals(3, started.getIntExtra("count", 0));
        assertTrue(started.getBooleanExtra("flag", false));

        // Every refused case returns false: an unknown class, a package that is not installed, a
        // malformed url and an empty type. The null check below confirms that none of them started
        // anything.
        assertFalse(EasyTypeAction.startAction(host, "", "class", "com.dalviria.easyandroid.NoSuchActivity"));
        assertFalse(EasyTypeAction.startAction(host, "", "app", "com.example.not.installed"));
        assertFalse(EasyTypeAction.startAction(host, "", "url", "not a url"));
        assertFalse(EasyTypeAction.startAction(host, "", "", "https://api.shopping-guide.example/"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void clipboardTextIsCopied() {
        Application app = RuntimeEnvironment.getApplication();
        // With type clipboard and action text, the fifth argument becomes the primary clip. The
        // Application context is enough here because no screen is started.
        assertTrue(EasyTypeAction.startAction(app, "", "clipboard", "text", "领券口令 ABC123"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("领券口令 ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
