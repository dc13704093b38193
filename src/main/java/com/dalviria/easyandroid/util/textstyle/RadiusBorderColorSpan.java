/*
 * Like the filled variant, but strokes only the rounded outline and by default draws the text in
 * the border colour. The width cached by getSize is again what draw uses, so getSize must run
 * first.
 */
package com.dalviria.easyandroid.util.textstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBorderColorSpan extends ReplacementSpan {

    private int mRadius;// 圆角弧度
    private int mBorderColor;// 边框颜色

    private int mForegroundColor;// 前景色

    private int mSize;// 背景长度

    public RadiusBorderColorSpan(int radius, int borderColor) {
        this(radius, borderColor, borderColor);
    }

    public RadiusBorderColorSpan(int radius, int borderColor, int foregroundColor) {
        this.mRadius = radius;
        this.mBorderColor = borderColor;
        this.mForegroundColor = foregroundColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Adds one radius of padding on each side of the measured text.
        return mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Stroke style is set for the outline only and switched back to FILL before the text is
        // drawn, so glyphs render solid and the shared paint is left filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mBorderColor);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mForegroundColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
