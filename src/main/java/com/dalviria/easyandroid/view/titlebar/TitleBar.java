/*
 * Extends Toolbar with a layout of its own: a title, three action slots (left, right and third)
 * and a search box. Callers pass Action objects. inflateAction turns each one into an ImageView
 * when it has a drawable and a TextView otherwise, and tags the view with the action. addToLayout
 * then replaces the slot's content and shrinks it to fit the bar height. All action views and a
 * read-only search box send clicks to onClick, which drops fast repeat clicks and calls the tagged
 * action's performAction. setSearchAction switches between title mode and search mode by changing
 * which parts are visible.
 */
package com.dalviria.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;

/**
 * 标题导航栏
 */
@SuppressWarnings("unused")
public class TitleBar extends Toolbar implements View.OnClickListener {
    /**
     * Set in initTitleBar and left null in edit mode. The title setters check for null, but the
     * action and search methods use the layouts directly.
     */
    protected LayoutInflater inflater;
    protected TextView titleView;
    protected LinearLayout leftLayout, rightLayout, thirdLayout;
    protected RelativeLayout searchLayout;

    public TitleBar(Context context) {
        super(context);
        initTitleBar(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleBar(context);
    }

    public void initTitleBar(Context context) {
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        // The layout is inflated with this view as parent but not attached, so it gets Toolbar
        // layout params from its XML attributes. addView then keeps those params.
        View titleBarView = inflater.inflate(R.layout.titlebar, this, false);
        titleView = ViewFindUtils.findView(titleBarView, R.id.titlebar_title);
        leftLayout = ViewFindUtils.findView(titleBarView, R.id.titlebar_left_layout);
        rightLayout = ViewFindUtils.findView(titleBarView, R.id.titlebar_right_layout);
        thirdLayout = ViewFindUtils.findView(titleBarView, R.id.titlebar_third_layout);
        searchLayout = ViewFindUtils.findView(titleBarView, R.id.titlebar_search_layout);
        addView(titleBarView);
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 标题
     *
     * @param resid
     */
    @Override
    public void setTitle(int resid) {
        // Setting a title also makes the whole bar visible again, even after hide().
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(resid);
        }
    }

    /**
     * 标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * 标题转繁体
     *
     * @param resid
     */
    public void setTitleFt(int resid) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            // The text is set through HanziFantiUtils.setTextFt instead of TextView.setText.
            HanziFantiUtils.setTextFt(titleView, resid);
        }
    }

    /**
     * 标题转繁体
     *
     * @param title
     */
    public void setTitleFt(CharSequence title) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            HanziFantiUtils.setTextFt(titleView, title);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 标题颜色
     */
    public void setTitleColor(int color) {
        // Any non-zero color is applied. 0 leaves the current color in place.
        if (color != 0) {
            if (titleView != null) {
                titleView.setTextColor(color);
            }
        }
    }

    /**
     * 标题对齐方式
     *
     * @param gravity
     */
    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    /**
     * 设置左侧按钮
     *
     * @param action
     * @return
     */
    public View setLeftAction(Action action) {
        // The default padding comes from titlebar_item_padding, with no margin.
        return setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    public View setLeftAction(int padding, int margin, Action action) {
        // This first view is used only to check whether the action becomes an image, then thrown
        // away. That choice depends only on getDrawable() > 0, not on padding. A null action gives
        // null, goes down the text path and just empties the slot.
        View actionView = inflateAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), action);
        if (actionView instanceof ImageView) {
            actionView = inflateAction(padding, action);
            // Image buttons get a square slot titlebar_item_height on each side. Text buttons keep
            // the same height but take only the width they need.
            return addToLayout(leftLayout, actionView, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),
                    getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        actionView = inflateAction(padding, action);
        return addToLayout(leftLayout, actionView, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    public View setRightAction(Action action) {
        return setRightAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    public View setRightAction(int padding, int margin, Action action) {
        // Same image-or-text sizing as setLeftAction, applied to the right slot.
        View actionView = inflateAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), action);
        if (actionView instanceof ImageView) {
            actionView = inflateAction(padding, action);
            return addToLayout(rightLayout, actionView, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),
                    getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        actionView = inflateAction(padding, action);
        return addToLayout(rightLayout, actionView, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    public View setThirdAction(Action action) {
        return setThirdAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    public View setThirdAction(int padding, int margin, Action action) {
        // Same image-or-text sizing as setLeftAction, applied to the third slot.
        View actionView = inflateAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), action);
        if (actionView instanceof ImageView) {
            actionView = inflateAction(padding, action);
            return addToLayout(thirdLayout, actionView, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),
                    getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        actionView = inflateAction(padding, action);
        return addToLayout(thirdLayout, actionView, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    /**
     * 搜索框
     *
     * @param type   空 正常显示 1 搜索框直接抛出，隐藏其他内容 2 导航左右两侧都显示，添加搜索框
     * @param action 设置后搜索框为不可编辑
     * @return
     */
    public EditText setSearchAction(String type, SimpleAction action) {
        // An empty or null type shows the title and all slots with no search. "1" shows only the
        // search box. "2" shows the search box between the left and right slots and hides the
        // title and third slot. Any other value leaves visibility unchanged but still sets up the
        // input.
        if (TextUtils.isEmpty(type)) {
            titleView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(type, "1")) {//直接抛出搜索框
            titleView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals(type, "2")) {//右侧 添加搜索框
            titleView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.GONE);
        }
        final EditText searchInputView = (EditText) ViewFindUtils.getView(searchLayout, R.id.titlebar_search_input);
        if (action != null) {
            // With an action the box becomes a button: there is no key listener, it cannot take
            // focus, and a tap goes through onClick to the action.
            searchInputView.setTag(action);
            searchInputView.setOnClickListener(this);
            searchInputView.setKeyListener(null);
            searchInputView.setGravity(Gravity.CENTER);
            searchInputView.setFocusable(false);
        } else {
            // Without an action the box is editable and a delete icon clears it. Each such call
            // adds another TextWatcher to the same input.
            searchInputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            searchInputView.setFocusable(true);
            final ImageView searchDeleteView = (ImageView) ViewFindUtils.getView(searchLayout, R.id.titlebar_search_delete);
            searchDeleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged, which then hides this delete icon.
                    ViewFindUtils.setText(searchLayout, R.id.titlebar_search_input, "");
                }
            });
            searchInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The delete icon is shown only while the input has text.
                    if (s.length() <= 0) {
                        searchDeleteView.setVisibility(View.GONE);
                    } else {
                        searchDeleteView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return searchInputView;
    }

    /**
     * 渲染按钮
     *
     * @param action
     * @return
     */
    private View inflateAction(int padding, Action action) {
        View actionView = null;
        if (action != null) {
            // Only a positive drawable id gives an image. AbstractAction uses -1 for text actions,
            // so they, and a drawable of 0, become TextViews.
            if (action.getDrawable() > 0) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(action.getDrawable());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(0, padding, 0, padding);
                imageView.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                actionView = imageView;
                actionView.setTag(action);
                actionView.setOnClickListener(this);
            } else {
                TextView textview = new TextView(getContext());
                // A null or empty text is shown as an empty label instead of being passed to
                // setText as null.
                textview.setText(TextUtils.isEmpty(action.getText()) ? "" : action.getText());
                textview.setGravity(Gravity.CENTER);
                // 15 converted by DimenUtils.dp2px and given as raw pixels, so the size is fixed
                // in pixels.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.dp2px(getContext(), 15.0F));
                textview.setTextColor(ContextCompat.getColor(getContext(), R.color.titlebar_item_text));
                // Horizontal padding is 1.2 times the given padding (10 px gives 12), and vertical
                // padding is zero.
                int px15 = (int) (padding * 1.2);
                textview.setPadding(px15, 0, px15, 0);
                textview.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                actionView = textview;
                actionView.setTag(action);
                actionView.setOnClickListener(this);
            }
        }
        return actionView;
    }

    /**
     * 添到Layout
     *
     * @param layout
     * @param actionView
     * @return
     */
    private View addToLayout(LinearLayout layout, View actionView, int margin, int width, int height) {
        // The slot is always emptied first, so each call replaces the previous button. A null view
        // leaves the slot empty, and its visibility is not changed.
        layout.removeAllViews();
        if (actionView != null) {
            // Assumes the slot's layout params are RelativeLayout.LayoutParams. Any other type
            // causes a ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);

            // The item plus its top and bottom margins must fit in the bar. For example, with a
            // bar of 56, height 48 and margin 8, 48 + 16 = 64 > 56, so an image becomes a 40×40
            // square and a text button keeps its width but gets height 40.
            if (height + margin * 2 > titleBarHeight) {
                if (actionView instanceof ImageView) {
                    layoutParams.width = layoutParams.height = titleBarHeight - margin * 2;
                } else {
                    layoutParams.width = width;
                    layoutParams.height = titleBarHeight - margin * 2;
                }
            }
            layout.setLayoutParams(layoutParams);
            // The button fills the slot, which holds the size computed above.
            layout.addView(actionView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setVisibility(View.VISIBLE);
        }
        return actionView;
    }

    @Override
    public void onClick(View v) {
        // Every slot button and the read-only search box go through this one handler, so the
        // fast-click check covers all of them together.
        if (ClickUtils.isFastClick()) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof Action) {
            ((Action) tag).performAction(v);
        }
    }

    /**
     * A positive getDrawable() makes the button an image. Otherwise getText() is shown.
     * performAction receives the clicked view.
     */
    public interface Action {

        int getDrawable();

        CharSequence getText();

        void performAction(View view);

    }

    public abstract static class AbstractAction implements Action {
        /**
         * -1 marks an action with no image, and that sends inflateAction down the text path.
         */
        protected int drawable = -1;
        protected CharSequence text = null;

        public AbstractAction(int drawable) {
            this.drawable = drawable;
            this.text = null;
        }

        public AbstractAction(CharSequence text) {
            this.text = text;
            this.drawable = -1;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public CharSequence getText() {
            return text;
        }
    }

    /**
     * Goes back through the activity's onBackPressed. A null activity makes the click do nothing.
     */
    public static class BackAction extends AbstractAction {
        protected Activity activity;

        public BackAction(Activity activity) {
            super(R.drawable.ic_action_back);
            this.activity = activity;
        }

        public BackAction(Activity activity, int drawable) {
            super(drawable);
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    public static class IntentAction extends AbstractAction {
        protected Context context;
        protected Intent intent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            this.context = context;
            this.intent = intent;
        }

        public IntentAction(Context context, Intent intent, CharSequence text) {
            super(text);
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void performAction(View view) {
            try {
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity. addFlags changes the stored intent, so the flag stays for later
                // clicks.
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (ActivityNotFoundException e) {
                // A missing target activity is logged, not thrown, so the click just has no
                // effect.
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    /**
     * Has no drawable and no text, so as a slot action it would give an empty TextView. It is
     * meant as the click handler for setSearchAction.
     */
    public abstract static class SimpleAction extends AbstractAction {
        public SimpleAction() {
            super(-1);
        }
    }

}
