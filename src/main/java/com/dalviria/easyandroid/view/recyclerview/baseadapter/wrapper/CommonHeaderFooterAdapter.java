/*
 * Single-layout adapter with headers and footers: it registers one delegate that accepts every
 * item and forwards binding to the subclass's convert.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局、可以添加头部和底部的适配器
 */
public abstract class CommonHeaderFooterAdapter<T> extends MultiItemHeaderFooterAdapter<T> {
    protected int mLayoutId;

    public CommonHeaderFooterAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, new ArrayList<T>());
    }

    public CommonHeaderFooterAdapter(EasyActivity activity, int layoutId, List<T> list) {
        super(activity, list);
        mLayoutId = layoutId;
        // Registered in the constructor, so every data row uses this delegate and its type key.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // Reads the field on each call, so the layout used is whatever mLayoutId holds
                // when a holder is created.
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonHeaderFooterAdapter.this.convert(holder, item, position);
            }
        });
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
