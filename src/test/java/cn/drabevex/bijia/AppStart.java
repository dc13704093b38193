package cn.drabevex.bijia;

import android.app.Activity;
import android.content.Intent;

import com.dalviria.easyandroid.EasyTypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (mvn -Pstart test): runs the app from its launcher to the main screen, printing each screen's
 * texts and saving its picture under target/screens/; given -Daction.type (and -Daction.action, -Daction.args,
 * -Daction.title), hands that typed action to the app's router from the main screen and shows what opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppRunner.launch();
        int step = 0;
        while (activity != null) {
            show(activity, step++);
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                break;
            }
            activity = AppRunner.follow(activity, 15000);
        }
        if (activity == null) {
            throw new IllegalStateException("the app did not reach MainActivity");
        }
        String type = System.getProperty("action.type", "");
        if (!type.isEmpty()) {
            Activity main = activity;
            EasyTypeAction.startAction(main, System.getProperty("action.title", ""), type,
                    System.getProperty("action.action", ""), System.getProperty("action.args", ""));
            AppRunner.run(1000);
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                Activity opened = AppRunner.open(next);
                AppRunner.run(3000);
                show(opened, step++);
                Activity further = AppRunner.follow(opened, 1000);
                if (further != null) {
                    AppRunner.run(3000);
                    show(further, step++);
                }
            }
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        AppRunner.run(1500);
        String name = step + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + activity.getClass().getName() + " -> " + AppRunner.screenshot(activity, name));
        for (String text : AppRunner.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
