/*
 * A ReplacementSpan that draws its text on a filled rounded rectangle, padded by the corner radius
 * on both sides. getSize stores the width that draw later uses, so draw relies on getSize having
 * run first.
 */
package com.dalviria.easyandroid.util.textstyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundColorSpan extends ReplacementSpan {

    private int mRadius;// 圆角弧度
    private int mBackgroundColor;// 背景颜色
    private int mForegroundColor;// 前景色

    private int mSize;// 背景长度

    public RadiusBackgroundColorSpan(int radius, int backgroundColor) {
        this(radius, backgroundColor, Color.parseColor("#ffffff"));
    }

    public RadiusBackgroundColorSpan(int radius, int backgroundColor, int foregroundColor) {
        this.mRadius = radius;
        this.mBackgroundColor = backgroundColor;
        this.mForegroundColor = foregroundColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is the text width plus one radius per side; for example, 40 px of text with radius
        // 6 gives 52.
        return mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(mBackgroundColor);
        paint.setAntiAlias(true);
        // The box spans the font's ascent to descent around baseline y, and the text starts one
        // radius in.
        RectF rectF = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        paint.setColor(mForegroundColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
