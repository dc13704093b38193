/*
 * Adapter for lists that use one layout. It registers a single delegate that claims every item and
 * sends binding to the abstract convert, so a subclass only fills in the view holder.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    /**
     * Read by the delegate each time a holder is created, so a change affects only holders created
     * afterwards.
     */
    protected int mLayoutId;

    public CommonAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, new ArrayList<T>());
    }

    public CommonAdapter(EasyActivity activity, int layoutId, List<T> list) {
        super(activity, list);
        mLayoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Matches every item, so all rows share one view type.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
