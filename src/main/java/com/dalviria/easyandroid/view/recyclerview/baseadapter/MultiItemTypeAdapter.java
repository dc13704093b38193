/*
 * RecyclerView adapter over a list whose rows are created and bound by delegates, chosen per item
 * through ItemViewDelegateManager. The data methods change the backing list and then call
 * notifyDataSetChanged. While checkRepeat is on, they skip items that are already present by
 * equals. The paging methods replace the list for page 1 and append for later pages. The long
 * setPageItems also uses a result code to stop the refresh spinners, switch load-more on or off,
 * and show the list, empty text or error.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegateManager;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种item类型的适配器，带分页数据
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected EasyActivity activity;
    protected List<T> mList;
    protected ItemViewDelegateManager<T> mItemViewDelegateManager;
    /**
     * 添加数据时是否跳过已存在的item（按equals）
     */
    protected boolean checkRepeat = true;
    /**
     * 当前已加载的页码
     */
    protected int page = 0;
    /**
     * 每页条数
     */
    protected int pageSize = 20;

    public MultiItemTypeAdapter(EasyActivity activity) {
        this(activity, new ArrayList<T>());
    }

    public MultiItemTypeAdapter(EasyActivity activity, List<T> list) {
        this.activity = activity;
        // A null list becomes a new empty one. A given list is kept by reference, so the caller
        // and the adapter share it.
        this.mList = list != null ? list : new ArrayList<T>();
        this.mItemViewDelegateManager = new ItemViewDelegateManager<>();
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegate registered, the adapter falls back to RecyclerView's default view type.
        if (mItemViewDelegateManager.getItemViewDelegateCount() <= 0) {
            return super.getItemViewType(position);
        }
        return mItemViewDelegateManager.getItemViewType(getItem(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mItemViewDelegateManager.getItemViewLayoutId(viewType);
        return ViewHolder.createViewHolder(activity, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mItemViewDelegateManager.convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * 只保留这一条数据
     */
    public void setItem(T item) {
        mList.clear();
        mList.add(item);
        notifyDataSetChanged();
    }

    /**
     * 替换全部数据，null清空
     */
    public void setItems(List<T> list) {
        // The list is copied when the caller passes the adapter's own list, because clearing mList
        // first would empty the source as well.
        if (list == mList) {
            list = new ArrayList<>(list);
        }
        mList.clear();
        // -1 means there is no limit on the total count.
        addToList(list, -1);
        notifyDataSetChanged();
    }

    /**
     * 替换全部数据，最多保留maxCount条
     */
    public void setItems(List<T> list, int maxCount) {
        if (list == mList) {
            list = new ArrayList<>(list);
        }
        mList.clear();
        addToList(list, maxCount);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        // The duplicate check is a linear contains by equals, so each add scans the whole list
        // while checkRepeat is on.
        if (!checkRepeat || !mList.contains(item)) {
            mList.add(item);
            notifyDataSetChanged();
        }
    }

    public void addItem(int position, T item) {
        if (!checkRepeat || !mList.contains(item)) {
            // position must be between 0 and size, or List.add throws.
            mList.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<T> list) {
        addToList(list, -1);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Only the first equal item is removed, and nothing is notified when no item matches.
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * 追加到列表，maxCount小于0不限制总数
     */
    private void addToList(List<T> list, int maxCount) {
        // This guards addItems(getList()). When checkRepeat is off, appending to mList while
        // iterating over it would keep raising the loop bound.
        if (list == mList) {
            list = new ArrayList<>(list);
        }
        // A null list adds nothing.
        for (int i = 0; list != null && i < list.size(); i++) {
            // The cap is on the total size, not on the number added. For example, maxCount 10 with
            // 4 items already present adds at most 6.
            if (maxCount >= 0 && mList.size() >= maxCount) {
                break;
            }
            T item = list.get(i);
            if (!checkRepeat || !mList.contains(item)) {
                mList.add(item);
            }
        }
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置分页数据：第1页替换，之后的页追加
     */
    public void setPageItems(List<T> list, int page) {
        // Page 0 or below is treated as the first page and replaces the list.
        if (page <= 1) {
            setItems(list);
        } else {
            addItems(list);
        }
        // The page number is recorded even when the list is null or empty.
        this.page = page;
    }

    /**
     * 设置分页数据，并更新加载布局、下拉刷新和加载更多的状态
     *
     * @param code    0成功，其他失败
     * @param message 失败时显示的信息
     * @param list    这一页的数据
     * @param page    这一页的页码，1为第一页
     * @param retry   失败或无数据时点击重试
     */
    public void setPageItems(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView,
                             int code, String message, List<T> list, int page, View.OnClickListener retry) {
        if (refreshLayout != null) {
            // The refresh and load-more spinners stop whether the load succeeded or failed.
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        if (code == 0) {
            setPageItems(list, page);
            // 满一页才认为还有下一页
            boolean hasMore = list != null && list.size() >= getPageSize();
            // setLoadFinished and setLoadEnabled get opposite values. With pageSize 20, a page of
            // 20 keeps load-more on, while 19 items or a null list marks the end.
            if (refreshLayout != null) {
                refreshLayout.setLoadFinished(!hasMore);
                refreshLayout.setLoadEnabled(hasMore);
            }
            // This checks the whole list, not this page, so an empty later page still shows the
            // rows loaded earlier.
            if (mList.size() > 0) {
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (loadingLayout != null) {
                    loadingLayout.hide();
                }
            } else if (loadingLayout != null) {
                // The string is read from the activity parameter, not the field, so that parameter
                // must be non-null on this path and on the failure path below.
                loadingLayout.showText(activity.getString(R.string.list_loading_finish), retry);
            }
        } else {
            String text = TextUtils.isEmpty(message) ? activity.getString(R.string.tips_loading_error) : message;
            // A failure on the first page, or with no rows shown, fills the loading layout with
            // the error and retry. Otherwise the existing rows stay and a toast reports the
            // failure.
            if (page <= 1 || mList.size() <= 0) {
                if (loadingLayout != null) {
                    loadingLayout.showText(text, retry);
                }
            } else {
                ToastUtils.show(activity, text);
            }
        }
    }
}
