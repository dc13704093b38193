/*
 * Multi-type adapter whose item count equals the data size. Binding maps each adapter position to
 * a data index by modulo, so a subclass that raises getItemCount gets looping.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型的轮播适配器，真实位置 = position % 真实数量
 * <p>
 * item数量即真实数量（引导页要能停在最后一页）；无限循环见CommonLoopAdapter
 */
public class MultiItemLoopAdapter<T> extends MultiItemTypeAdapter<T> {

    public MultiItemLoopAdapter(EasyActivity activity) {
        this(activity, new ArrayList<T>());
    }

    public MultiItemLoopAdapter(EasyActivity activity, List<T> list) {
        super(activity, list);
    }

    public int getRealItemCount() {
        return mList.size();
    }

    public int getRealPosition(int position) {
        // With 4 items, position 9 maps to 1; with no items the position is returned unchanged.
        return getRealItemCount() > 0 ? position % getRealItemCount() : position;
    }

    @Override
    public T getItem(int position) {
        return mList.get(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return getRealItemCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Delegates receive the real index, not the adapter position.
        mItemViewDelegateManager.convert(holder, getItem(position), getRealPosition(position));
    }
}
