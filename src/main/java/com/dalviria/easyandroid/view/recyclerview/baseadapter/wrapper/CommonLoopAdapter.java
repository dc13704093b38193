/*
 * Single-layout looping adapter: one delegate accepts every item, MultiItemLoopAdapter maps each
 * adapter position to a data index by modulo, and this class reports a practically endless item
 * count once there are two or more items.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的循环滚动适配器，convert的position是真实位置
 * <p>
 * 多于一条数据时item数量无限
 */
public abstract class CommonLoopAdapter<T> extends MultiItemLoopAdapter<T> {
    protected int mLayoutId;

    public CommonLoopAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, new ArrayList<T>());
    }

    public CommonLoopAdapter(EasyActivity activity, int layoutId, List<T> list) {
        super(activity, list);
        mLayoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonLoopAdapter.this.convert(holder, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 3 items the count is Integer.MAX_VALUE and position 7 binds item 7 % 3 = 1; with 0
        // or 1 items the real count is used, so a single item yields one row.
        return getRealItemCount() > 1 ? Integer.MAX_VALUE : getRealItemCount();
    }

    public abstract void convert(ViewHolder holder, T item, int realPosition);
}
