// Stand-in for MPAndroidChart: a small line chart view drawing the entries, axis labels, no-data text and the marker.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.GRAY;
    private boolean drawGridBackground;
    private LineData data;
    private Highlight highlight;
    private MarkerView marker;
    private float phaseX = 1f;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Descriptions are not drawn by this stand-in.
     */
    public void setDescription(Description description) {
    }

    /**
     * The legend is not drawn by this stand-in.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Zoom gestures are not part of this stand-in.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /**
     * Highlights the entry of the data set closest to x.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlight = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()) {
            List<Entry> entries = data.getDataSets().get(dataSetIndex).getEntries();
            int index = closestIndex(entries, x);
            if (index >= 0) {
                highlight = new Highlight(entries.get(index).getX(), entries.get(index).getY(), dataSetIndex);
            }
        }
        invalidate();
    }

    /**
     * Draws the line from left to right over the given milliseconds.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * A touch or drag highlights the first data set's entry under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getEntryCount() == 0 || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only data set 0 is searched, and each down or move sets the highlight;
            // MPAndroidChart searches every data set and clears the highlight when the same entry
            // is tapped again.
            highlightValue(xMin + (event.getX() - content.left) / content.width() * (xMax - xMin), 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calcRanges();
        paint.setTextSize(dp(10));
        float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        String[] yLabels = new String[axisLeft.getLabelCount()];
        // Labels are spread evenly from the exact minimum to the exact maximum, as when
        // MPAndroidChart forces the label count; without forcing, MPAndroidChart rounds the
        // interval to a neat step.
        float yInterval = (yMax - yMin) / (yLabels.length - 1);
        float yLabelWidth = 0;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = format(yMin + i * yInterval, yInterval);
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        String[] xLabels = new String[xAxis.getLabelCount()];
        float xInterval = (xMax - xMin) / (xLabels.length - 1);
        for (int i = 0; i < xLabels.length; i++) {
            float value = xMin + i * xInterval;
            xLabels[i] = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(value) : format(value, xInterval);
        }
        float xHalfFirst = xAxis.isEnabled() ? paint.measureText(xLabels[0]) / 2 : 0;
        float xHalfLast = xAxis.isEnabled() ? paint.measureText(xLabels[xLabels.length - 1]) / 2 : 0;
        content.set(Math.max(axisLeft.isEnabled() ? yLabelWidth + dp(6) : dp(4), xHalfFirst),
                textHeight / 2 + dp(4),
                getWidth() - Math.max(axisRight.isEnabled() ? yLabelWidth + dp(6) : dp(4), xHalfLast),
                getHeight() - (xAxis.isEnabled() ? textHeight + dp(6) : dp(4)));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, yLabels, yInterval, textHeight, true);
        // The right axis reuses the left axis' labels and range, whereas MPAndroidChart computes
        // the right axis' range with the right axis' own space settings.
        drawYAxis(canvas, axisRight, yLabels, yInterval, textHeight, false);
        // X labels always go below the content, whatever getPosition() holds; MPAndroidChart's x
        // axis defaults to the top.
        if (xAxis.isEnabled()) {
            for (int i = 0; i < xLabels.length; i++) {
                float x = toPixelX(xMin + i * xInterval);
                if (xAxis.isDrawGridLinesEnabled()) {
                    setLinePaint(Color.GRAY, dp(xAxis.getGridLineWidth()));
                    paint.setPathEffect(xAxis.getGridDashPathEffect());
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
                setTextPaint(Paint.Align.CENTER);
                canvas.drawText(xLabels[i], x, content.bottom + dp(4) + textHeight - paint.getFontMetrics().descent, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                setLinePaint(Color.GRAY, dp(1));
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
        }

        int saveId = canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int last = lastVisibleIndex(entries);
            path.reset();
            for (int i = 0; i <= last; i++) {
                if (i == 0) {
                    path.moveTo(toPixelX(entries.get(i).getX()), toPixelY(entries.get(i).getY()));
                } else {
                    path.lineTo(toPixelX(entries.get(i).getX()), toPixelY(entries.get(i).getY()));
                }
            }
            setLinePaint(set.getColor(), dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            for (int i = 0; i <= last; i++) {
                float x = toPixelX(entries.get(i).getX());
                float y = toPixelY(entries.get(i).getY());
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    // Circles here are 3 dp, filled in the line colour, with no hole;
                    // MPAndroidChart defaults to 8 dp circles with a hole, in the set's circle
                    // colours.
                    canvas.drawCircle(x, y, dp(3), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    setTextPaint(Paint.Align.CENTER);
                    canvas.drawText(format(entries.get(i).getY(), 0.1f), x, y - dp(5), paint);
                    paint.setColor(set.getColor());
                }
            }
        }
        Entry highlighted = null;
        float highlightX = 0;
        float highlightY = 0;
        if (highlight != null && highlight.getDataSetIndex() < data.getDataSets().size()) {
            LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            int index = closestIndex(set.getEntries(), highlight.getX());
            if (index >= 0 && index <= lastVisibleIndex(set.getEntries()) && set.isHighlightEnabled()) {
                highlighted = set.getEntries().get(index);
                highlightX = toPixelX(highlighted.getX());
                highlightY = toPixelY(highlighted.getY());
                setLinePaint(set.getHighLightColor(), dp(set.getHighlightLineWidth()));
                paint.setPathEffect(set.getHighlightDashPathEffect());
                canvas.drawLine(highlightX, content.top, highlightX, content.bottom, paint);
                if (set.isHorizontalHighlightIndicatorEnabled()) {
                    canvas.drawLine(content.left, highlightY, content.right, highlightY, paint);
                }
            }
        }
        canvas.restoreToCount(saveId);

        if (highlighted != null && marker != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, highlightX, highlightY);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, String[] labels, float interval, float textHeight, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = left ? content.left : content.right;
        for (int i = 0; i < labels.length; i++) {
            float y = toPixelY(yMin + i * interval);
            if (axis.isDrawGridLinesEnabled()) {
                setLinePaint(Color.GRAY, dp(axis.getGridLineWidth()));
                paint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            setTextPaint(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(labels[i], left ? edge - dp(3) : edge + dp(3), y + textHeight / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, dp(1));
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
    }

    /**
     * x range: the entries plus the x axis' space; y range: the entries widened by the left axis' spaces.
     */
    private void calcRanges() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xMax += xAxis.getSpaceMax();
        // A single x value gets a span of one unit to its right, which puts the point on the left
        // edge; MPAndroidChart widens such a range by one on both sides.
        if (xMax == xMin) {
            xMax = xMin + 1;
        }
        if (yMax == yMin) {
            yMax += 1;
            yMin -= 1;
        }
        float range = yMax - yMin;
        yMax += range * axisLeft.getSpaceTop() / 100f;
        yMin -= range * axisLeft.getSpaceBottom() / 100f;
    }

    private int lastVisibleIndex(List<Entry> entries) {
        return (int) ((entries.size() - 1) * phaseX);
    }

    private static int closestIndex(List<Entry> entries, float x) {
        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (index < 0 || Math.abs(entries.get(i).getX() - x) < Math.abs(entries.get(index).getX() - x)) {
                index = i;
            }
        }
        return index;
    }

    private float toPixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void setLinePaint(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void setTextPaint(Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(align);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static String format(float value, float interval) {
        int digits = interval >= 1 ? 0 : (interval >= 0.1f ? 1 : 2);
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }
}
