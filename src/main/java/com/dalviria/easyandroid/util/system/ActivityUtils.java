/*
 * Answers whether an activity can be launched and whether an Activity is still usable. hasActivity
 * builds an explicit intent and passes it to hasIntentActivity, which asks the package manager to
 * resolve it.
 */
package com.dalviria.easyandroid.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalviria.easyandroid.EasyTypeAction;

public class ActivityUtils {
    public static boolean hasActivity(Context context, String packageName, String activityName) {
        // The activity name goes through EasyTypeAction.exchangeClassName before it is paired with
        // the package name.
        return hasIntentActivity(context, new Intent().setClassName(packageName,
                EasyTypeAction.exchangeClassName(context, activityName)));
    }

    public static boolean hasIntentActivity(Context context, Intent intent) {
        return context != null &&
                intent != null &&
                context.getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isDestroyed(Activity activity) {
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older releases rely on
        // isFinishing alone; a null activity counts as destroyed in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity == null || activity.isFinishing() || activity.isDestroyed();
        } else {
            return activity == null || activity.isFinishing();
        }
    }
}
