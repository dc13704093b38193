/*
 * Shows a horizontally paged banner that auto-scrolls, with an indicator RecyclerView that follows
 * the scroll position. Callers set a MultiItemLoopAdapter and then call setItems or addItems. Each
 * data change refreshes the indicator, attaches page snapping and a scroll listener, and restarts
 * the auto-scroll. Auto-scroll is a Runnable that reposts itself on this view's message queue and
 * smooth-scrolls one position past the indicator's current item. Dragging stops it and returning
 * to idle restarts it. changeToMarqueeView turns the same list into a titled ticker with a
 * rate-scaled scroller and no visible indicator.
 */
package com.dalviria.easyandroid.view.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemLoopAdapter;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

import java.util.List;

public class EasyBannerLayout extends SquareRelativeLayout {
    private RecyclerView easyBannerIndicator;
    private EasyBannerIndicatorAdapter easyBannerIndicatorAdapter;
    private RecyclerView easyBannerView;
    /**
     * Holds the banner items. preload, updateEasyBannerIndicator and startLoopWhenMultiple all
     * read its list, so it must be set before they are used.
     */
    private MultiItemLoopAdapter<?> easyBannerAdapter;
    /**
     * Zero until startLoop receives a positive value. While it is zero, neither the scroll
     * listener nor updateEasyBannerIndicator starts the loop.
     */
    private long loopTimeInterval;
    /**
     * Kept so the old listener can be removed before a new one is added. Without this, listeners
     * would pile up on every data change.
     */
    private RecyclerView.OnScrollListener bannerScrollListener;

    public EasyBannerLayout(Context context) {
        super(context);
        initEasyBannerLayout();
    }

    public EasyBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEasyBannerLayout();
    }

    /**
     * Called from both constructors, after the superclass constructor has run. It inflates the
     * banner layout into this view and gives both lists horizontal linear layout managers.
     */
    public void initEasyBannerLayout() {
        View easyBanner = LayoutInflater.from(getContext()).inflate(R.layout.easy_banner_layout, this, true);
        easyBannerIndicator = ViewFindUtils.findView(easyBanner, R.id.easy_banner_indicator);
        easyBannerIndicator.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setEasyBannerIndicatorAdapter(new EasyBannerIndicatorAdapter());
        easyBannerView = ViewFindUtils.findView(easyBanner, R.id.easy_banner_view);
        easyBannerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    public RecyclerView getEasyBannerIndicatorView() {
        return easyBannerIndicator;
    }

    /**
     * Has no effect if the indicator list has not been found yet. Both the field and the
     * RecyclerView's adapter change together, so they stay in sync.
     */
    public void setEasyBannerIndicatorAdapter(EasyBannerIndicatorAdapter easyBannerIndicatorAdapter) {
        if (easyBannerIndicator != null) {
            this.easyBannerIndicatorAdapter = easyBannerIndicatorAdapter;
            easyBannerIndicator.setAdapter(easyBannerIndicatorAdapter);
        }
    }

    public EasyBannerIndicatorAdapter getEasyBannerIndicatorAdapter() {
        return easyBannerIndicatorAdapter;
    }

    public RecyclerView getEasyBannerView() {
        return easyBannerView;
    }

    /**
     * Set to true by setEasyBannerAdapter and to false by changeToMarqueeView. When false,
     * updateEasyBannerIndicator keeps the indicator hidden.
     */
    private boolean useIndicator;

    public void setEasyBannerAdapter(MultiItemLoopAdapter<?> easyBannerAdapter) {
        if (easyBannerView != null) {
            useIndicator = true;
            this.easyBannerAdapter = easyBannerAdapter;
            easyBannerView.setAdapter(easyBannerAdapter);
        }
    }

    public MultiItemLoopAdapter<?> getEasyBannerAdapter() {
        return easyBannerAdapter;
    }

    /**
     * Does nothing until an adapter is set. After the items change, it refreshes the indicator and
     * loop, then preloads the images.
     */
    public void setItems(List list) {
        if (easyBannerAdapter != null) {
            easyBannerAdapter.setItems(list);
            updateEasyBannerIndicator();
            preload();
        }
    }

    public void addItems(List list) {
        if (easyBannerAdapter != null) {
            easyBannerAdapter.addItems(list);
            updateEasyBannerIndicator();
            preload();
        }
    }

    /**
     * 预加载图片
     */
    public void preload() {
        // Needs easyBannerAdapter to be non-null. Only EasyBanner and String items are loaded; any
        // other type is skipped. The targets do nothing with the loaded drawable, so these loads
        // only fetch the images ahead of display.
        for (int i = 0; i < easyBannerAdapter.getList().size(); i++) {
            Object object = easyBannerAdapter.getList().get(i);
            if (object instanceof EasyBanner) {
                GlideUtils.with(getContext()).load(((EasyBanner) object).getBanner()).intoTarget(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
            if (object instanceof String) {
                GlideUtils.with(getContext()).load((String) object).intoTarget(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }
    }

    /**
     * 更新指示器并开始轮播
     */
    public void updateEasyBannerIndicator() {
        if (easyBannerIndicator != null && easyBannerView != null && easyBannerAdapter != null) {
            stopLoop();
            // The indicator, snap helper and scroll listener are rebuilt only when the item count
            // differs from the indicator's count. With an unchanged count, only the loop is
            // restarted.
            if (easyBannerAdapter.getList().size() != easyBannerIndicatorAdapter.getItemCount()) {
                // A single item never shows the indicator. For example, 1 item gives GONE, and 3
                // items with useIndicator true give VISIBLE.
                easyBannerIndicator.setVisibility(useIndicator && easyBannerAdapter.getList().size() > 1 ? View.VISIBLE : View.GONE);
                easyBannerIndicatorAdapter.setItemCount(easyBannerAdapter.getList().size());

                // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if a fling
                // listener is already set. Clearing it first is what allows the snap helper to be
                // attached again on later updates.
                easyBannerView.setOnFlingListener(null);
                new PagerSnapHelper().attachToRecyclerView(easyBannerView);
                easyBannerView.removeOnScrollListener(bannerScrollListener);
                bannerScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // The first branch restarts the loop with the stored interval once a
                        // scroll settles. The second stops it while the user drags or a scroll is
                        // still running, so an auto-step never fights a touch.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            startLoop(loopTimeInterval);
                        } else {
                            stopLoop();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null && (layoutManager instanceof LinearLayoutManager)) {
                            // Returns -1 while no item is fully on screen in the middle of a
                            // scroll. Those frames are skipped, so the indicator changes only when
                            // a page lands.
                            int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                            if (position > -1) {
                                if (position != easyBannerIndicatorAdapter.getCurrentItem()) {
                                    easyBannerIndicatorAdapter.setCurrentItem(position);
                                }
                            }
                        }
                    }
                };
                easyBannerView.addOnScrollListener(bannerScrollListener);
            }
            // Runs whether or not the count changed. With loopTimeInterval still zero, this only
            // stops the loop.
            startLoop(loopTimeInterval);
        }
    }


    /**
     * 手动隐藏指示器
     */
    public void hideBannerIndicator() {
        if (easyBannerIndicator != null) {
            easyBannerIndicator.setVisibility(View.GONE);
        }
    }

    public void changeToMarqueeView(String title, float rate) {
        changeToMarqueeView(title, rate, RecyclerView.VERTICAL);
    }

    /**
     * 变成跑马灯控件
     *
     * @param title  标题文字
     * @param rate   滚动速度倍率，数值越大，速度越快
     * @param orient 滚动方向
     */
    public void changeToMarqueeView(String title, float rate, int orient) {
        // Turning the indicator off here also keeps later updateEasyBannerIndicator calls from
        // showing it again.
        useIndicator = false;
        if (easyBannerView != null) {
            ViewFindUtils.setVisibility(this, R.id.easy_banner_toutiao_title, View.VISIBLE);
            ViewFindUtils.setTextFt(this, R.id.easy_banner_toutiao_title, title);

            int padding = getResources().getDimensionPixelSize(R.dimen.easy_dp_15);
            setPadding(padding, 0, padding, 0);
            // Replacing the layout manager with one that takes the orient argument also lets the
            // ticker scroll vertically, and nested scrolling is turned off for the banner list.
            easyBannerView.setOnTouchListener(null);
            easyBannerView.setNestedScrollingEnabled(false);
            easyBannerView.setLayoutManager(new LinearLayoutManager(getContext(), orient, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                                   int position) {
                    LinearSmoothScroller smoothScroller =
                            new LinearSmoothScroller(recyclerView.getContext()) {
                                // 返回：滑过1px时经历的时间(ms)。
                                @Override
                                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                    // Dividing the milliseconds-per-pixel by rate speeds up
                                    // scrolling by that factor. For example, rate 2 halves the
                                    // time per pixel, which doubles the speed, and rate 0.5 halves
                                    // the speed.
                                    return super.calculateSpeedPerPixel(displayMetrics) / rate;
                                }
                            };
                    //目标item的位置
                    smoothScroller.setTargetPosition(position);
                    //滑动
                    startSmoothScroll(smoothScroller);
                }
            });
        }
        if (easyBannerIndicator != null) {
            easyBannerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Each run scrolls to the indicator's current item plus one. It reads the indicator adapter
     * even in marquee mode, because the scroll listener still keeps that adapter's current item up
     * to date.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (easyBannerView != null) {
                easyBannerView.smoothScrollToPosition(easyBannerIndicatorAdapter.getCurrentItem() + 1);
            }
            // Reposts itself with the stored interval, so one posted callback keeps the loop going
            // until stopLoop removes it.
            if (loopTimeInterval > 0) {
                postDelayed(this, loopTimeInterval);
            }
        }
    };

    /**
     * Needs easyBannerAdapter to be non-null. With zero or one item it stops the loop instead of
     * starting it.
     */
    public void startLoopWhenMultiple(long loopTimeInterval) {
        if (easyBannerAdapter.getList().size() > 1) {
            startLoop(loopTimeInterval);
        } else {
            stopLoop();
        }
    }

    public void startLoop(long loopTimeInterval) {
        // Only a visible view with a positive interval starts the loop. Otherwise the loop stops
        // and the stored interval is left unchanged. For example, startLoop(3000) followed by
        // startLoop(0) stops scrolling, but the next idle scroll restarts it at 3000.
        if (getVisibility() == View.VISIBLE && loopTimeInterval > 0) {
            this.loopTimeInterval = loopTimeInterval;
            // Removing any pending callback before posting ensures only one chain of loopRunnable
            // is ever queued.
            removeCallbacks(loopRunnable);
            postDelayed(loopRunnable, this.loopTimeInterval);
        } else {
            stopLoop();
        }
    }

    public void stopLoop() {
        removeCallbacks(loopRunnable);
    }
}
