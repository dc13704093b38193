/*
 * FragmentPagerAdapter with one page per list element. Subclasses create each page's Fragment, and
 * setPrimaryItem records whichever Fragment the ViewPager currently shows so EasyViewPager can
 * route results to it.
 */
package com.dalviria.easyandroid.view.viewpager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以Fragment为页面的ViewPager适配器，每页对应一条数据
 */
public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {
    protected List<T> mList = new ArrayList<>();
    /**
     * Null until the ViewPager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;

    @SuppressWarnings("deprecation")
    public EasyViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 创建第position页的Fragment
     */
    public abstract Fragment getFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return getRealItemCount();
    }

    public int getRealItemCount() {
        return mList.size();
    }

    public T getRealItem(int position) {
        return mList.get(position);
    }

    /**
     * 设置数据（直接使用传入的列表）并刷新
     */
    public void setItems(List<T> list) {
        // A null list becomes an empty one, so getCount is 0 rather than failing.
        mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // FragmentPagerAdapter's instantiateItem returns the Fragment, so the object passed back
        // here can be cast.
        mCurrentFragment = (Fragment) object;
    }

    /**
     * 当前显示的Fragment
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
