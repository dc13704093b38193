// Stand-in written from the callers in this tree for the library's missing view binding helper.
package com.dalviria.easyandroid.bind;

import android.app.Activity;

import com.dalviria.easyandroid.bind.annotation.Bind;

import java.lang.reflect.Field;

/**
 * 控件绑定工具类
 */
public class BindUtils {

    /**
     * 为 Activity 中带有 @Bind 注解的字段赋值, 需在 setContentView 之后调用
     *
     * @param activity Activity
     */
    public static void bind(Activity activity) {
        for (Class<?> clazz = activity.getClass(); clazz != null && clazz != Activity.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(bind.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
