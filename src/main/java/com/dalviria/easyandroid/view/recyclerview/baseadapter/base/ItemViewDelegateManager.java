/*
 * Keeps item delegates keyed by view type. addDelegate hands out the type numbers, and
 * getItemViewType asks each delegate in ascending key order and returns the first match's key.
 * convert later looks the delegate up again by the holder's view type.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.base;

import androidx.collection.SparseArrayCompat;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * item类型管理，key即viewType
 */
public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * 添加类型，viewType取第一个未使用的key（从当前数量开始）
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // Starts at the current count and steps past keys already taken; after removing type 0
        // from {0, 1}, size is 1 and key 1 is taken, so the new delegate gets 2.
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        // A null delegate is skipped without registering a type.
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public ItemViewDelegateManager<T> removeDelegate(int viewType) {
        int index = delegates.indexOfKey(viewType);
        if (index >= 0) {
            delegates.removeAt(index);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position) {
        // Chooses by the holder's view type, not by the item, so the holder must come from a type
        // this manager returned.
        ItemViewDelegate<T> delegate = delegates.get(holder.getItemViewType());
        if (delegate == null) {
            throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
        }
        delegate.convert(holder, item, position);
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewLayoutId(int viewType) {
        return getItemViewDelegate(viewType).getItemViewLayoutId();
    }

}
