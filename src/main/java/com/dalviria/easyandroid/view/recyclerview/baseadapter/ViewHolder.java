/*
 * RecyclerView holder that looks up child views by id once and caches them for the life of the
 * holder. Its chained setters apply text, colour, images, alpha, visibility and click listeners.
 * Each setter goes through getView and does nothing when the id is not found in the item view, so
 * one set of binding calls can serve layouts that lack some of the views.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.util.character.HanziFantiUtils;

/**
 * 通用的ViewHolder，缓存item里的子控件
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * A cache keyed by view id. RecyclerView reuses the holder across positions, so each view
     * found is looked up once per holder, not once per bind.
     */
    private SparseArray<View> mViews;
    /**
     * Used to resolve colour resources and for the text conversion in appendFt.
     */
    private Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<>();
    }

    public static ViewHolder createViewHolder(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // passed only so the layout's params are applied.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    /**
     * 通过id获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id stores null, and a stored null reads the same as an empty entry, so the
        // search repeats on every call for that id.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment, not here.
        return (T) view;
    }

    /**
     * 通过id获取控件
     */
    public <T extends View> T findView(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }

    /**
     * 设置文字（繁体环境下转换成繁体）
     */
    public ViewHolder setTextFt(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            HanziFantiUtils.setTextFt(tv, text);
        }
        return this;
    }

    public ViewHolder append(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        // Null text is skipped here, whereas setText passes null straight to the TextView.
        if (tv != null && text != null) {
            tv.append(text);
        }
        return this;
    }

    /**
     * 追加文字（繁体环境下转换成繁体）
     */
    public ViewHolder appendFt(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        if (tv != null && text != null) {
            // The converted text is built from toString, so any spans in the input are lost.
            tv.append(HanziFantiUtils.convert(mContext, text.toString()));
        }
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        if (tv != null) {
            // colorRes is a colour resource id resolved with the holder's context, not a colour
            // value.
            tv.setTextColor(ContextCompat.getColor(mContext, colorRes));
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageDrawable(drawable);
        }
        return this;
    }

    public ViewHolder setAlpha(int viewId, float value) {
        View view = getView(viewId);
        if (view != null) {
            view.setAlpha(value);
        }
        return this;
    }

    /**
     * true显示，false隐藏（GONE）
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        // false uses GONE, so the hidden view also gives up its space. Use setVisibility to get
        // INVISIBLE instead.
        return setVisibility(viewId, visible ? View.VISIBLE : View.GONE);
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
