// Stand-in written from the callers in this tree for the library's missing view lookup helper.
package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.util.character.HanziFantiUtils;

/**
 * 查找控件并设置属性的工具类, 控件不存在时不做任何操作
 */
public class ViewFindUtils {

    /**
     * Returns null when no view has this id. The cast is unchecked, so a view of the wrong type
     * throws ClassCastException where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Searches this view and its descendants, with the same null and cast behavior as the Activity
     * overload.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Same lookup as findView(View, int), with no extra check.
     */
    public static <T extends View> T getView(View view, int id) {
        return findView(view, id);
    }

    /**
     * A missing id is skipped silently through the private null-guarding overload below.
     */
    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        setOnClickListener(findView(activity, id), listener);
    }

    public static void setOnClickListener(View view, int id, View.OnClickListener listener) {
        setOnClickListener(findView(view, id), listener);
    }

    public static void setOnLongClickListener(View view, int id, View.OnLongClickListener listener) {
        View child = findView(view, id);
        if (child != null) {
            child.setOnLongClickListener(listener);
        }
    }

    /**
     * false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setVisible(Activity activity, int id, boolean visible) {
        setVisibility(activity, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, int id, boolean visible) {
        setVisibility(view, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(Activity activity, int id, int visibility) {
        setVisibility(findView(activity, id), visibility);
    }

    public static void setVisibility(View view, int id, int visibility) {
        setVisibility(findView(view, id), visibility);
    }

    public static void setText(Activity activity, int id, CharSequence text) {
        // The cast lets a missing view through as null, but a found view that is not a TextView
        // throws ClassCastException.
        setText((TextView) findView(activity, id), text);
    }

    public static void setText(View view, int id, CharSequence text) {
        setText((TextView) findView(view, id), text);
    }

    /**
     * 设置文字, 按语言环境转换为繁体
     */
    public static void setTextFt(View view, int id, CharSequence text) {
        // The assignment to TextView is where a non-TextView match throws; null passes through and
        // is skipped.
        TextView textView = findView(view, id);
        if (textView != null) {
            HanziFantiUtils.setTextFt(textView, text);
        }
    }

    public static void append(View view, int id, CharSequence text) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.append(text);
        }
    }

    /**
     * 追加文字, 按语言环境转换为繁体
     */
    public static void appendFt(View view, int id, CharSequence text) {
        TextView textView = findView(view, id);
        if (textView != null) {
            // A null text goes to append unchanged; any other text is converted by
            // HanziFantiUtils.convert with the view's context and added after the current text.
            textView.append(text != null ? HanziFantiUtils.convert(textView.getContext(), text.toString()) : null);
        }
    }

    public static void setTextColor(View view, int id, int color) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void setTextColorRes(View view, int id, int colorRes) {
        TextView textView = findView(view, id);
        if (textView != null) {
            // ContextCompat.getColor resolves the resource id to an ARGB int; an unknown id throws
            // Resources.NotFoundException.
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
        }
    }

    public static void setSelected(Activity activity, int id, boolean selected) {
        View view = findView(activity, id);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void setBackgroundColor(View view, int id, int color) {
        View child = findView(view, id);
        if (child != null) {
            child.setBackgroundColor(color);
        }
    }

    /**
     * Shared null guard for the public setOnClickListener overloads, so a missing view leaves
     * nothing changed.
     */
    private static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
