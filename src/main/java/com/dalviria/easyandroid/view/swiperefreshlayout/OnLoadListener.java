/*
 * Callback that RefreshLayout calls from setLoadingMore(true) when a load-more request starts.
 */
package com.dalviria.easyandroid.view.swiperefreshlayout;

/**
 * recycleview加载更多的监听器
 */
public interface OnLoadListener {
    void onLoad();
}
