/*
 * Looks up resource ids by name and type in the app's own package through one shared helper.
 * getIdentifier returns 0 when nothing matches, so getDrawableId(context, "logo") gives the id of
 * drawable logo or 0.
 */
package com.dalviria.easyandroid.util.res;

import android.content.Context;

/**
 * 按名称获取资源ID，不存在时返回0
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
