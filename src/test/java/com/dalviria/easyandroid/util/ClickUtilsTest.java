/*
 * Checks ClickUtils' shared timing: after a first isFastClick call that is not fast,
 * doubleClickExit only toasts its tip on the first press and finishes the activity on an immediate
 * second press.
 */
package com.dalviria.easyandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClickUtilsTest {

    @Test
    public void afterATapTheFirstBackPressOnlyTipsAndTheSecondExits() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ClickUtils.isFastClick());
        // The first press toasts the given text and leaves the activity running.
        ClickUtils.doubleClickExit(main, "再按一次退出");
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ClickUtils.doubleClickExit(main, "再按一次退出");
        assertTrue(main.isFinishing());
    }
}
