/*
 * A RelativeLayout that centers an inflated status panel and switches it between a loading state
 * (spinner plus optional message) and a message state (no spinner, optional icon beside the text,
 * tap to dismiss and retry). The constructor inflates the panel once and caches three of its child
 * views, which every show method then reuses. The show methods return this so calls can chain.
 * Calling hide, or tapping the message panel, sets the whole layout GONE, and the next show call
 * makes it visible again.
 */
package com.dalviria.easyandroid.view.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;

/**
 * 用于初始数据的显示
 *
 * 显示内容并可以点击刷新（自定义显示图片的方式）
 */
public class LoadingLayout extends RelativeLayout {

    private LinearLayout mLoadingLayout;
    private ProgressBar mLoadingProgressbar;
    private TextView mLoadingTextView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so all three fields stay null; the null checks
        // in the show methods cover that.
        if (this.isInEditMode()) {
            return;
        }
        // attachToRoot is false, so the inflated root gets no params from this layout and is added
        // below with centered wrap-content params instead.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.loading_layout, this, false);
        if (rootView != null) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rootView, params);

            mLoadingLayout = ViewFindUtils.findView(rootView,
                    R.id.loading_linearlayout);
            mLoadingProgressbar = ViewFindUtils.findView(
                    rootView, R.id.loading_progressbar);
            mLoadingTextView = ViewFindUtils.findView(rootView,
                    R.id.loading_text);
        }
    }

    /**
     * 获取加载的头部
     */
    public LinearLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    /**
     * 获取加载的文本信息（正在加载）
     */
    public TextView getLoadingTextView() {
        return mLoadingTextView;
    }

    /**
     * 获取加载的进度条
     */
    public ProgressBar getLoadingProgressbar() {
        return mLoadingProgressbar;
    }


    /**
     * 显示加载的文本信息（正在加载）
     */
    public LoadingLayout showLoadingText(CharSequence text) {
        setVisibility(View.VISIBLE);

        if (mLoadingProgressbar != null) {
            mLoadingProgressbar.setVisibility(View.VISIBLE);
        }
        if (mLoadingTextView != null) {
            // A null message hides the TextView rather than showing empty text, while the spinner
            // stays visible.
            if (text != null) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                HanziFantiUtils.setTextFt(mLoadingTextView,
                        text);
            } else {
                mLoadingTextView.setVisibility(View.GONE);
            }
        }

        return this;
    }

    /**
     * 显示内容
     */
    public LoadingLayout showText(CharSequence text) {
        // Passes no retry, but tapping the panel still hides the layout.
        return showText(text, null);
    }

    /**
     * 显示内容
     */
    public LoadingLayout showText(CharSequence text, final OnClickListener retry) {
        // A drawable id of 0 clears any icon left from an earlier call.
        return showText(text, 0, retry);
    }

    /**
     * 显示内容
     */
    public LoadingLayout showText(CharSequence text, int drawableResId, final OnClickListener retry) {
        setVisibility(View.VISIBLE);

        if (mLoadingProgressbar != null) {
            mLoadingProgressbar.setVisibility(View.GONE);
        }
        if (mLoadingTextView != null) {
            if (text != null) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                HanziFantiUtils.setTextFt(mLoadingTextView,
                        text);
            } else {
                mLoadingTextView.setVisibility(View.GONE);
            }
            // Orientation 0 is LinearLayout's horizontal mode and 1 its vertical mode. So a
            // horizontal panel draws the icon left of the text and a vertical one draws it above.
            if (drawableResId > 0) {
                if (mLoadingLayout.getOrientation() == 0) {
                    mLoadingTextView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                } else if (mLoadingLayout.getOrientation() == 1) {
                    mLoadingTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
                }
            } else {
                mLoadingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        if (mLoadingLayout != null) {
            // Each call replaces the previous listener, so only the retry from the latest showText
            // call runs.
            mLoadingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The layout is hidden before retry runs, so a retry that calls
                    // showLoadingText becomes visible again.
                    setVisibility(View.GONE);
                    if (retry != null) {
                        retry.onClick(v);
                    }
                }
            });
        }

        return this;
    }

    /**
     * 隐藏
     */
    public void hide() {
        // The cached child views keep their text, icon and visibility until the next show call
        // changes them.
        setVisibility(View.GONE);
    }
}
