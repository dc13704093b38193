/*
 * ImageView whose measured height is derived from its width and a width:height weight pair, 1:1
 * unless changed.
 */
package com.dalviria.easyandroid.view.squareview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按宽高比例确定高度的ImageView，默认正方形
 */
public class SquareImageView extends AppCompatImageView {
    private int widthWeight = 1;
    private int heightWeight = 1;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置宽高比例，高 = 宽 * heightWeight / widthWeight
     */
    public void setSquareWeight(int widthWeight, int heightWeight) {
        // Zero or negative weights are ignored, which also keeps the division in onMeasure away
        // from zero.
        if (widthWeight > 0 && heightWeight > 0) {
            this.widthWeight = widthWeight;
            this.heightWeight = heightWeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For EXACTLY and AT_MOST this is the spec size; for UNSPECIFIED it is 0 and is replaced
        // below.
        int width = getDefaultSize(0, widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 宽度不受限时按内容测量宽度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
        }
        // Multiplied as long so large widths do not overflow; width 300 with weights 4:3 gives 300
        // * 3 / 4 = 225, truncated.
        int height = (int) ((long) width * heightWeight / widthWeight);
        setMeasuredDimension(width, height);
    }
}
