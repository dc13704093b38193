/*
 * PagerAdapter that inflates a fresh page from layoutId for each position and binds it with the
 * data element at position modulo the real count. Loading results go through setPageItems, which
 * replaces or appends data and centres the pager so both directions can wrap.
 */
package com.dalviria.easyandroid.view.viewpager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滑动的ViewPager适配器，每页由layoutId布局
 * <p>
 * 多于一条数据时页数为真实数量的LOOP_TIMES倍，真实位置 = position % 真实数量
 */
public abstract class EasyViewPagerLoopAdapter<T> extends PagerAdapter {
    private static final int LOOP_TIMES = 100;

    protected EasyActivity activity;
    protected int layoutId;
    protected List<T> mList = new ArrayList<>();

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /**
     * 绑定一页，position是真实位置
     */
    public abstract void convert(View itemView, T item, int position);

    @Override
    public int getCount() {
        // 3 items give 300 pages; 1 item gives 1 and 0 items give 0, so a lone page does not loop.
        return getRealItemCount() > 1 ? getRealItemCount() * LOOP_TIMES : getRealItemCount();
    }

    public int getRealItemCount() {
        return mList.size();
    }

    public int getRealPosition(int position) {
        return getRealItemCount() > 0 ? position % getRealItemCount() : position;
    }

    public T getItem(int position) {
        return mList.get(getRealPosition(position));
    }

    public void setItems(List<T> list) {
        // The caller's list is copied, so later changes to it do not reach the pager.
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置分页数据：成功且有数据时显示页面（从中间开始，可左右循环），否则显示无数据或错误信息并可点击重试
     */
    public void setPageItems(EasyActivity activity, LoadingLayout loadingLayout, EasyViewPager viewPager, int code, String message, List<T> list, int page, View.OnClickListener retry) {
        // A code of 0 means success; a page of 1 or less replaces the data, and later pages append
        // to it.
        if (code == 0) {
            if (page <= 1) {
                setItems(list);
            } else if (list != null) {
                mList.addAll(list);
                notifyDataSetChanged();
            }
            if (mList.size() > 0) {
                if (loadingLayout != null) {
                    loadingLayout.hide();
                }
                if (viewPager != null && page <= 1) {
                    // With 3 items this jumps to 3 * 50 = 150, real index 0, leaving 150 pages to
                    // the left and 149 to the right.
                    viewPager.setCurrentItem(getRealItemCount() > 1 ? getRealItemCount() * (LOOP_TIMES / 2) : 0, false);
                }
            } else if (loadingLayout != null) {
                // Success with no data shows the finished text with the retry listener.
                loadingLayout.showText(activity.getString(R.string.list_loading_finish), retry);
            }
        } else if (loadingLayout != null) {
            // An empty message falls back to the generic loading-error text.
            loadingLayout.showText(TextUtils.isEmpty(message) ? activity.getString(R.string.tips_loading_error) : message, retry);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added to the container after binding.
        View itemView = LayoutInflater.from(activity).inflate(layoutId, container, false);
        convert(itemView, getItem(position), getRealPosition(position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate every page on
        // notifyDataSetChanged, so new data is always redrawn.
        return POSITION_NONE;
    }
}
