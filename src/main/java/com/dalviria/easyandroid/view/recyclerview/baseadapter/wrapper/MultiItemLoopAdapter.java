package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚动的多类型适配器（轮播用）
 * <p>
 * 多于一条数据时item数量无限，真实位置 = position % 真实数量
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
        return getRealItemCount() > 0 ? position % getRealItemCount() : position;
    }

    @Override
    public T getItem(int position) {
        return mList.get(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() > 1 ? Integer.MAX_VALUE : getRealItemCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mItemViewDelegateManager.convert(holder, getItem(position), getRealPosition(position));
    }
}
