/*
 * Draws the dot indicators for a carousel. Each item is a small oval view. The dot at currentItem
 * modulo itemCount is opaque white, and the others are half-transparent white. Callers push in the
 * dot count and the carousel position, and each setter rebinds every dot.
 */
package com.dalviria.easyandroid.view.banner;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 轮播图的圆点指示器
 * <p>
 * currentItem保存轮播的adapter位置，高亮 currentItem % itemCount
 */
public class EasyBannerIndicatorAdapter extends RecyclerView.Adapter<EasyBannerIndicatorAdapter.IndicatorViewHolder> {
    private int itemCount;
    private int currentItem;

    public EasyBannerIndicatorAdapter() {
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The value can be an unbounded carousel position, because binding reduces it. For example,
     * with 5 dots, position 12 highlights dot 2.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        notifyDataSetChanged();
    }

    @Override
    public IndicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        // Converts a 6 dp diameter and a 3 dp margin to pixels, with rounding. At density 2.0 that
        // gives 12 px and 6 px.
        int size = (int) (6 * density + 0.5f);
        int margin = (int) (3 * density + 0.5f);
        View view = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return new IndicatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IndicatorViewHolder holder, int position) {
        // The itemCount check avoids a division by zero. A negative currentItem gives a negative
        // remainder, so no dot is selected.
        boolean selected = itemCount > 0 && position == currentItem % itemCount;
        // A new drawable is built on each bind because a recycled view's colour depends on its new
        // position.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(selected ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        holder.itemView.setBackground(drawable);
    }

    static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
