/*
 * RelativeLayout whose height follows its width by a width:height weight pair, 1:1 by default, and
 * whose children are measured inside that box.
 */
package com.dalviria.easyandroid.view.squareview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按宽高比例确定高度的RelativeLayout，默认正方形
 */
public class SquareRelativeLayout extends RelativeLayout {
    private int widthWeight = 1;
    private int heightWeight = 1;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置宽高比例，高 = 宽 * heightWeight / widthWeight
     */
    public void setSquareWeight(int widthWeight, int heightWeight) {
        if (widthWeight > 0 && heightWeight > 0) {
            this.widthWeight = widthWeight;
            this.heightWeight = heightWeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST give the spec size; UNSPECIFIED gives 0, which is replaced by the
        // measured content width.
        int width = getDefaultSize(0, widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 宽度不受限时按内容测量宽度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
        }
        int height = (int) ((long) width * heightWeight / widthWeight);
        // Measuring again with exact specs makes RelativeLayout lay out its children within the
        // computed size; width 400 at 16:9 gives 225.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
