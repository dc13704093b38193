/*
 * Extends SwipeRefreshLayout so the same view handles pull-to-refresh and load-more for a
 * RecyclerView. setOnLoadListener registers a scroll listener: onScrolled works out whether the
 * list is near its end and stores that in isBottom. The next scroll-state change reads isBottom
 * and, if no load is running and load-more is enabled, calls setLoading(true). That shows the
 * footer and calls the listener's onLoad. The caller must later call setLoading(false) or
 * setLoadFinished to reset the state. The footer exists only when the adapter is a
 * MultiItemHeaderFooterAdapter, and an optional AppBarLayout turns pull-to-refresh on and off as
 * it moves.
 */
package com.dalviria.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

/**
 * 下拉刷新和加载更多布局
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * 是否支持加载更多，默认不支持
     */
    private boolean loadEnabled = false;
    /**
     * 是否预加载
     */
    private boolean preloadEnable = true;
    /**
     * True from setLoadingMore(true) until the caller passes false. While it is set, the scroll
     * listener will not start a second load.
     */
    private boolean isLoading = false;
    /**
     * Rewritten on every onScrolled call, then read and cleared in onScrollStateChanged, so
     * reaching the end starts at most one load.
     */
    private boolean isBottom = false;
    /**
     * Stays null unless the adapter is a MultiItemHeaderFooterAdapter. Every footer update is
     * skipped while it is null.
     */
    private View footerView;
    private OnLoadListener loadListener;

    public RefreshLayout(Context context) {
        this(context, null);
        initRefreshLayout();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefreshLayout();
    }

    /**
     * 初始化
     */
    public void initRefreshLayout() {
        // In the layout editor the theme colour and dimension resources are not read, so the
        // preview can still render.
        if (isInEditMode()) { // 在编辑预览状态时，不获取后面的值，会使预览出错.
            return;
        }
        //设置主题色
        setColorSchemeResources(R.color.easy_action_color);
        // The refresh spinner's start and end offsets come from the easy_dp_40 and easy_dp_60
        // dimensions, and the spinner is not scaled.
        setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.easy_dp_40),
                getResources().getDimensionPixelSize(R.dimen.easy_dp_60));
    }

    /**
     * 是否支持加载更多
     *
     * @return
     */
    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    /**
     * 设置是是否支持加载更多
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * 加载更多完成，是否还有数据了。
     *
     * @param hasFinished
     */
    public void setLoadFinished(boolean hasFinished) {
        // Without a footer the whole call does nothing, and loadEnabled is left unchanged as well.
        if (footerView != null) {
            if (hasFinished) {
                // Passing true means no more data. It turns off load-more so scrolling stops
                // triggering loads, and the footer stays visible with the finished text and no
                // progress bar.
                loadEnabled = false;
                footerView.setVisibility(View.VISIBLE);
                ViewFindUtils.setVisibility(footerView, R.id.common_list_footer_progressbar, View.GONE);
                ViewFindUtils.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_item_second_text);
                ViewFindUtils.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading_finish));
            } else {
                // Passing false turns load-more back on and restores the progress bar and loading
                // text. The footer's visibility is left as it is.
                loadEnabled = true;
                ViewFindUtils.setVisibility(footerView, R.id.common_list_footer_progressbar, View.VISIBLE);
                ViewFindUtils.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_action_color);
                ViewFindUtils.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading));
            }
        }
    }

    /**
     * 是否预加载
     *
     * @return
     */
    public boolean preloadEnable() {
        return preloadEnable;
    }

    /**
     * 设置是否预加载
     *
     * @param preloadEnable
     */
    public void setPreloadEnable(boolean preloadEnable) {
        this.preloadEnable = preloadEnable;
    }

    /**
     * 是否正在加载更多
     *
     * @return
     */
    public boolean isLoading() {
        return isLoading;
    }


    /**
     * 加载更多
     *
     * @param isLoading
     */
    public void setLoading(boolean isLoading) {
        setLoadingMore(isLoading);
    }

    /**
     * 设置正在加载更多
     *
     * @param isLoadingMore
     */
    public void setLoadingMore(boolean isLoadingMore) {
        // This does not check loadEnabled, so calling it with true starts a load and calls onLoad
        // at once, on the same thread, even when load-more is turned off.
        isLoading = isLoadingMore;
        if (isLoadingMore) {
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            if (loadListener != null) {
                loadListener.onLoad();
            }
        } else {
            if (footerView != null) {
                // INVISIBLE rather than GONE, so the footer row keeps its height and the list does
                // not jump.
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 是否支持下拉刷新
     *
     * @return
     */
    public boolean isRefreshEnabled() {
        // Pull-to-refresh is switched through the view's enabled state, so setEnabled and
        // setRefreshEnabled affect each other.
        return this.isEnabled();
    }

    /**
     * 设置是否支持下拉刷新
     */
    public void setRefreshEnabled(boolean refreshEnable) {
        setEnabled(refreshEnable);
    }

    /**
     * 设置recyclerview的加载更多的监听
     *
     * @param recyclerView
     * @param loadListener
     */
    public void setOnLoadListener(RecyclerView recyclerView, OnLoadListener loadListener) {
        setOnLoadListener(recyclerView, null, loadListener);
    }

    /**
     * 设置recyclerview的加载更多的监听
     *
     * @param recyclerView 滚动的recyclerview
     * @param loadListener 加载更多的回调
     */
    public void setOnLoadListener(RecyclerView recyclerView, View appBar, final OnLoadListener loadListener) {
        // The listener is stored even when recyclerView is null. In that case only a manual
        // setLoading(true) will reach it.
        this.loadListener = loadListener;
        if (recyclerView != null) {
            // The adapter must be set before this call, because the footer is added to it now and
            // it is read on every scroll.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalArgumentException("recyclerview adapter must not be null");
            }
            if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                // Inflated with this layout as parent only to get layout params, then attached to
                // the adapter. Each call adds another footer and another scroll listener.
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer, this, false);
                ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).addFooterView(footerView);
            }
            //设置加载更多监听，刷新到了底部，当scroll state变更的时候
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        // Footer rows are not data, so they are taken off the item count before
                        // deciding whether the end is near.
                        int closeFooterCount = 0;
                        if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                            closeFooterCount = ((MultiItemHeaderFooterAdapter)
                                    recyclerView.getAdapter()).getFootersCount();
                        }
                        // In a grid the last row can hold up to spanCount items, so the threshold
                        // moves back by one whole row.
                        int colSize = 1;
                        if (layoutManager instanceof GridLayoutManager) {
                            colSize = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        }
                        //LinearLayoutManager的滚动监听
                        int visibleItemLastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Example: 20 data items plus 1 footer gives 21 items. In a linear list
                        // with preload on, 21 − 1 − 1 − 2 = 17, so isBottom turns true once
                        // position 17 is visible, two rows before the last data item at 19.
                        isBottom = visibleItemLastPosition >= recyclerView.getAdapter().getItemCount() - closeFooterCount
                                - colSize - (preloadEnable ? 2 : 0);
                    } else {
                        //StaggeredGridLayoutManager的滚动监听
                        isBottom = !ViewCompat.canScrollVertically(recyclerView, 1);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any state change can trigger a load, whether a drag starts or a fling
                    // settles, as long as the last onScrolled found the end.
                    if (isBottom && !isLoading && isLoadEnabled()) {
                        isBottom = false;
                        setLoading(true);
                    }
                }

            });
        }
        if (appBar != null) {
            if (appBar instanceof AppBarLayout) {
                //appbar移动的时候，下拉刷新是否可以使用
                ((AppBarLayout) appBar).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                        // An offset of 0 means the app bar is fully expanded, and collapsing gives
                        // negative offsets. Refresh is allowed only when expanded, which overrides
                        // any earlier setRefreshEnabled call.
                        if (i >= 0) {
                            setRefreshEnabled(true);
                        } else {
                            setRefreshEnabled(false);
                        }
                    }
                });
            } else {
                // Any other view type throws, but only after the RecyclerView listener and footer
                // have already been set up.
                throw new IllegalArgumentException("view is not a appBarLayout");
            }
        }
    }
}
