/*
 * Places header views before the data rows and footer views after them, all in one position range.
 * Header and footer views get their own view-type keys, so onCreateViewHolder can return the
 * stored View itself. Data rows go through the delegate manager with data index = position minus
 * the header count. On grid and staggered layouts, headers and footers are also made to span the
 * full row.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加头部和底部的多类型适配器
 * <p>
 * convert收到的position是包含头部的adapter位置，getItem(int)仍按数据下标取
 */
public class MultiItemHeaderFooterAdapter<T> extends MultiItemTypeAdapter<T> {
    /**
     * Header keys are this base plus the header's insertion index, and footer keys use the base
     * below; both stay apart from delegate keys as long as those stay smaller.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> mFootViews = new SparseArrayCompat<>();

    public MultiItemHeaderFooterAdapter(EasyActivity activity) {
        this(activity, new ArrayList<T>());
    }

    public MultiItemHeaderFooterAdapter(EasyActivity activity, List<T> list) {
        super(activity, list);
    }

    public void addHeaderView(View view) {
        // The third header gets key 100002; headers keep insertion order because keys grow with
        // size.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    public int getRealItemCount() {
        return mList.size();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position) {
        // With 2 headers, 5 items and 1 footer, positions 0-1 are headers, 2-6 map to data indexes
        // 0-4, and 7 is the footer, using key 200000.
        return position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        // The delegate's isForViewType receives the adapter position, not the data index.
        return mItemViewDelegateManager.getItemViewType(mList.get(position - getHeadersCount()), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types are looked up first; the stored View itself becomes the holder's
        // item view instead of an inflated layout.
        View view = mHeaderViews.get(viewType);
        if (view == null) {
            view = mFootViews.get(viewType);
        }
        if (view != null) {
            // 没有布局参数的头部/底部占满宽度
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return ViewHolder.createViewHolder(activity, view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer views get no binding; their content is whatever the added View already
        // shows.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            return;
        }
        mItemViewDelegateManager.convert(holder, mList.get(position - getHeadersCount()), position);
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only takes effect if the GridLayoutManager is already set when the adapter is attached.
        if (layoutManager instanceof GridLayoutManager) {
            // 头部和底部占满一行
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is kept so data rows keep their own span sizes; without one,
            // each data row takes 1 span.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderViewPos(position) || isFooterViewPos(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on each header or footer
        // holder's layout params as it attaches.
        int position = holder.getLayoutPosition();
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
