/*
 * Builds a horizontal bottom navigation bar as a RadioGroup, turning each BottomNav description
 * into a weighted RadioButton and routing its clicks into select, reselect and click callbacks.
 * Entries in mList and child buttons are appended together, so a list index, a child index and a
 * page index all name the same item. Each button stores its 1-based position in a tag keyed by the
 * bar's id, and onClick converts it back to compare with mSelectPosition. An optional
 * EasyViewPager is kept in step both ways: clicks move the pager, and page changes call selected.
 * setViewPager reads the current list size and selects item 0, so all navs need to be added before
 * it is called.
 */
package com.dalviria.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航条
 * <p>
 */
public class BottomNavBar extends RadioGroup implements View.OnClickListener {

    /**
     * Null until setViewPager runs, which is why both onClick branches test for null before moving
     * pages.
     */
    private EasyViewPager mViewPager;
    /**
     * Records the smoothScroll flag given to setViewPager.
     */
    private boolean mViewPagerScrollable;
    /**
     * Index order matches the child buttons because addBottomNav appends to both in the same call.
     */
    private List<BottomNav> mList;
    /**
     * Starts at -1 so that the first click on any position takes the selected path rather than the
     * reselected one.
     */
    private int mSelectPosition;
    private OnBottomNavClickListener mClickListener;
    private OnBottomNavSelectedListener mSelectListener;

    public BottomNavBar(Context context) {
        super(context);
        init();
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        mList = new ArrayList<>();
        mSelectPosition = -1;
        mViewPagerScrollable = false;
        this.setOrientation(HORIZONTAL);
        // The superclass constructor has already applied any XML background, so the default
        // drawable is only used when none was given.
        if (this.getBackground() == null) {
            this.setBackgroundResource(R.drawable.bottomnavbar_background);
        }
        this.removeAllViews();
    }

    public BottomNav newBottomNav() {
        return new BottomNav(getContext());
    }

    public void addBottomNav(BottomNavBar.BottomNav bottomNav) {
        if (bottomNav != null) {
            mList.add(bottomNav);
            RadioButton itemBtn = new RadioButton(getContext());
            // Zero width plus a weight lets the horizontal layout share the width by weight; with
            // the default weight of 1 every button gets an equal share.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = bottomNav.weight();
            itemBtn.setLayoutParams(params);
            // The list size right after the add is a 1-based position, e.g. the third nav gets 3;
            // onClick subtracts 1 to get index 2.
            itemBtn.setId(mList.size());
            itemBtn.setTag(getId(), mList.size());
            // The unkeyed tag holds the nav's own tag or an empty string and is separate from the
            // keyed position tag read in onClick.
            itemBtn.setTag(bottomNav.tag() == null ? "" : bottomNav.tag());
            itemBtn.setPadding(DimenUtils.dp2px(getContext(), 2), DimenUtils.dp2px(getContext(), 6), 0, DimenUtils.dp2px(getContext(), 2));
            // A transparent drawable replaces the radio circle so only the text and icon show.
            itemBtn.setButtonDrawable(new ColorDrawable(0));
            itemBtn.setClickable(true);
            itemBtn.setFocusable(true);
            itemBtn.setOnClickListener(this);
            itemBtn.setGravity(Gravity.CENTER);

            if (!TextUtils.isEmpty(bottomNav.text())) {
                itemBtn.setText(bottomNav.text());
            }

            // The size is in pixels; the default comes from a dimension resource, so a value of 0
            // or below keeps the button's own text size.
            if (bottomNav.size() > 0) {
                itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomNav.size());
            }

            // A color of 0 counts as unset. When both are set, a ColorStateList uses selectColor
            // while the button is checked and color otherwise; when only one is set, the text
            // keeps that color whatever its state.
            if (bottomNav.color() != 0 && bottomNav.selectColor() != 0) {
                int[] textColors = new int[]{bottomNav.selectColor(), bottomNav.color()};
                int[][] drawableStates = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
                ColorStateList colorStateList = new ColorStateList(drawableStates, textColors);
                itemBtn.setTextColor(colorStateList);
            } else if (bottomNav.selectColor() != 0) {
                itemBtn.setTextColor(bottomNav.selectColor());
            } else if (bottomNav.color() != 0) {
                itemBtn.setTextColor(bottomNav.color());
            }

            // An icon with text is drawn 20dp square above the text with a 1dp gap; an icon
            // without text is drawn 30dp square with no gap and the text size is set to 0.
            if (bottomNav.icon() != null && !TextUtils.isEmpty(bottomNav.text())) {
                bottomNav.icon().setBounds(0, 0, DimenUtils.dp2px(getContext(), 20), DimenUtils.dp2px(getContext(), 20));
                itemBtn.setCompoundDrawablesRelative(null, bottomNav.icon(), null, null);
                itemBtn.setCompoundDrawablePadding(DimenUtils.dp2px(getContext(), 1));
            } else if (bottomNav.icon() != null) {
                bottomNav.icon().setBounds(0, 0, DimenUtils.dp2px(getContext(), 30), DimenUtils.dp2px(getContext(), 30));
                itemBtn.setCompoundDrawablesRelative(null, bottomNav.icon(), null, null);
                itemBtn.setCompoundDrawablePadding(0);
                itemBtn.setTextSize(0);
            }

            if (bottomNav.background() != null) {
                itemBtn.setBackground(bottomNav.background());
            }

            // Added to the RadioGroup, so checking one button unchecks the others.
            addView(itemBtn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag(getId()) != null) {
            // A keyed tag of 2 gives position 1, which indexes mList directly.
            int position = Integer.parseInt(v.getTag(getId()).toString()) - 1;
            // The position is updated before the listener and the pager run, so a page-change
            // callback caused by setCurrentItem sees it already equal and does not loop back.
            if (position != mSelectPosition) {
                mSelectPosition = position;
                if (mSelectListener != null) {
                    mSelectListener.onBottomNavSelected(v, position, mList.get(position));
                }
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position, false);
                }
            } else {
                if (mSelectListener != null) {
                    mSelectListener.onBottomNavReselected(v, position, mList.get(position));
                }
                // The pager also moves on reselect, so it is brought back to this page even if it
                // was swiped away.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position, false);
                }
            }
            // Runs after the select or reselect callback on every click, whether or not the
            // position changed.
            if (mClickListener != null) {
                mClickListener.onBottomNavClick(v, position, mList.get(position));
            }
        }
    }

    public void setOnBottomNavClickListener(OnBottomNavClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setOnBottomNavSelectedListener(OnBottomNavSelectedListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * Checks the button and then runs the same onClick path, so a selection made in code reaches
     * the listeners and the pager; positions outside 0..childCount-1 are ignored.
     */
    public void selected(int toPosition) {
        if (toPosition < getChildCount() && toPosition > -1) {
            ((RadioButton) getChildAt(toPosition)).setChecked(true);
            onClick(getChildAt(toPosition));
        }
    }

    /*
        绑定ViewPager并监听页面切换
     */
    public void setViewPager(EasyViewPager viewPager, EasyViewPagerFragmentAdapter<BottomNav> viewPagerAdapter) {
        setViewPager(viewPager, false, viewPagerAdapter);
    }

    /*
        绑定ViewPager并监听页面切换
     */
    public void setViewPager(EasyViewPager viewPager, boolean smoothScroll, EasyViewPagerFragmentAdapter<BottomNav> viewPagerAdapter) {
        // The adapter gets the same list instance, so its pages follow the nav order.
        viewPagerAdapter.setItems(mList);
        mViewPagerScrollable = smoothScroll;
        mViewPager = viewPager;
        // The flag only controls whether the pager can be swiped; onClick always calls
        // setCurrentItem with false.
        mViewPager.setScrollable(smoothScroll);
        // The limit is the number of navs at this moment, which keeps every page added so far
        // alive.
        mViewPager.setOffscreenPageLimit(mList.size());
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages changed by onClick already match mSelectPosition and are skipped, so only
                // swipes go through selected.
                if (i != mSelectPosition) {
                    selected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Selects the first nav and fires its selected callback; with no navs added the bounds
        // check in selected makes this do nothing.
        selected(0);
    }

    public interface OnBottomNavClickListener {
        void onBottomNavClick(View v, int position, BottomNavBar.BottomNav bottomNav);
    }

    public interface OnBottomNavSelectedListener {
        void onBottomNavSelected(View v, int position, BottomNavBar.BottomNav bottomNav);

        void onBottomNavReselected(View v, int position, BottomNavBar.BottomNav bottomNav);
    }

    /**
     * Fluent holder for one item's look and tag; each setter returns this for chaining, and
     * addBottomNav reads the values only once, when the button is built.
     */
    public static class BottomNav {
        private Context context;
        private float weight;
        private int color;
        private int selectColor;
        private float size;
        private CharSequence text;
        private Drawable icon;
        private Drawable background;
        private Object tag;

        public BottomNav(Context context) {
            // The application context is kept for the later *Res setters, while the defaults here
            // are resolved with the context that was passed in.
            this.context = context.getApplicationContext();
            this.weight = 1;
            // The default text size is a pixel dimension, which matches the COMPLEX_UNIT_PX unit
            // used in addBottomNav.
            this.size = context.getResources().getDimension(R.dimen.easy_text_size_micro);
            this.color = ContextCompat.getColor(context, R.color.easy_item_text);
            this.selectColor = ContextCompat.getColor(context, R.color.easy_action_color);
            this.background = ContextCompat.getDrawable(context, R.drawable.easy_item_flat_background);
        }

        public float weight() {
            return weight;
        }

        public BottomNav weight(float weight) {
            this.weight = weight;
            return this;
        }

        public int color() {
            return color;
        }

        public BottomNav color(int color) {
            this.color = color;
            return this;
        }

        /**
         * A resource id of 0 or below leaves the current color unchanged instead of being looked
         * up.
         */
        public BottomNav colorRes(int colorRes) {
            if (colorRes > 0) {
                this.color = ContextCompat.getColor(context, colorRes);
            }
            return this;
        }

        public int selectColor() {
            return selectColor;
        }

        public BottomNav selectColor(int selectColor) {
            this.selectColor = selectColor;
            return this;
        }

        public BottomNav selectColorRes(int selectColorRes) {
            if (selectColorRes > 0) {
                this.selectColor = ContextCompat.getColor(context, selectColorRes);
            }
            return this;
        }

        public float size() {
            return size;
        }

        public BottomNav size(float size) {
            this.size = size;
            return this;
        }

        public BottomNav sizeRes(int sizeRes) {
            if (sizeRes > 0) {
                this.size = context.getResources().getDimension(sizeRes);
            }
            return this;
        }

        public CharSequence text() {
            return text;
        }

        public BottomNav text(CharSequence text) {
            this.text = text;
            return this;
        }

        public BottomNav textRes(int textRes) {
            if (textRes > 0) {
                this.text = context.getText(textRes);
            }
            return this;
        }

        public Drawable icon() {
            return icon;
        }

        public BottomNav icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Unlike the *Res setters there is no id check; the drawable is loaded as soon as this is
         * called.
         */
        public BottomNav icon(int iconRes) {
            this.icon = context.getResources().getDrawable(iconRes);
            return this;
        }

        public Drawable background() {
            return background;
        }

        public BottomNav background(Drawable background) {
            this.background = background;
            return this;
        }

        public BottomNav background(int backgroundRes) {
            this.background = context.getResources().getDrawable(backgroundRes);
            return this;
        }

        public Object tag() {
            return tag;
        }

        public BottomNav tag(Object tag) {
            this.tag = tag;
            return this;
        }
    }
}
