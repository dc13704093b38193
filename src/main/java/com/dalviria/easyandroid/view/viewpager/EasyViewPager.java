/*
 * ViewPager that can stop reacting to swipe gestures and can forward an activity result down to
 * fragments inside the current page. The result path starts from the adapter's current Fragment
 * and walks nested child fragment managers.
 */
package com.dalviria.easyandroid.view.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 可禁止滑动的ViewPager，可把onActivityResult分发给页面里的Fragment
 */
public class EasyViewPager extends ViewPager {
    private boolean scrollable = true;

    public EasyViewPager(Context context) {
        super(context);
    }

    public EasyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否可以手势滑动
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the pager neither consumes nor intercepts touches, so child views still
        // receive them.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    /**
     * 把Activity发起的请求结果分发给当前页面的子Fragment（逐层只分发给可见的那一页）
     * <p>
     * 页面本身由EasyActivity分发，Fragment自己发起的请求由FragmentActivity分发
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only request codes with no bits set above the low 16 are forwarded, and only when the
        // adapter tracks a current Fragment.
        if ((requestCode >> 16) == 0 && getAdapter() instanceof EasyViewPagerFragmentAdapter) {
            Fragment fragment = ((EasyViewPagerFragmentAdapter<?>) getAdapter()).getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                dispatchActivityResult(fragment.getChildFragmentManager().getFragments(), requestCode, resultCode, data);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void dispatchActivityResult(List<Fragment> fragments, int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : fragments) {
            // Hidden pages are skipped by their user-visible hint; each visible fragment handles
            // the result before its own children do.
            if (fragment != null && fragment.isAdded() && fragment.getUserVisibleHint()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                dispatchActivityResult(fragment.getChildFragmentManager().getFragments(), requestCode, resultCode, data);
            }
        }
    }
}
