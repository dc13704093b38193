/*
 * Contract for one item view type: it supplies its layout, decides which items it handles, and
 * binds them into a ViewHolder.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.base;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * 一种item类型的布局与绑定
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
