/*
 * Extends the goods detail screen with a price-history header holding a line chart, the historical
 * low, the current price and a trend tip. addHeaderPriceTrendView builds and configures the views
 * and adds an empty parent as an adapter header. Whenever coupon info is updated,
 * updatePriceTrendInfo requests the trend, parses it and calls setData, which adds the divider and
 * trend layout on first use and fills them. The series start time travels as a tag on markerView,
 * where the x-axis formatter reads it, and the fields x1 to y2 link the chart's touch listener to
 * obtainMotionEvent.
 */
package cn.drabevex.bijia.ui;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.GwdangPriceTrend;
import cn.drabevex.bijia.http.BiJiaHttpClient;
import cn.drabevex.bijia.view.PriceTrendMarkerView;
import cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.OnDrawLineChartTouchListener;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.character.Spanny;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class BiJiaDetailActivity extends GoodsDetailActivity {

    private LinearLayout bijiaDetailPriceTrendLayoutParentView;
    private View bijiaDetailPriceTrendLayout;
    private TextView bijiaDetailPriceTrendMin;
    private TextView bijiaDetailPriceTrendCurrent;
    private TextView bijiaDetailPriceTrendTips;
    private LineChart bijiaDetailPriceTrendLineChart;
    private PriceTrendMarkerView markerView;
    /**
     * Down and latest move coordinates of the current touch on the chart, written by the chart's
     * touch listener and passed to obtainMotionEvent.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;

    @Override
    public void addHeaderPriceTrendView() {
        // The parent stays empty here; setData fills it on the first response, so the header shows
        // nothing before data arrives.
        bijiaDetailPriceTrendLayoutParentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_parent_layout, mRecyclerView, false);
        bijiaDetailPriceTrendLayout = LayoutInflater.from(this).inflate(R.layout.bijia_detail_pricetrend_layout, mRecyclerView, false);
        bijiaDetailPriceTrendMin = ViewFindUtils.findView(bijiaDetailPriceTrendLayout, R.id.bijia_detail_pricetrend_min);
        bijiaDetailPriceTrendCurrent = ViewFindUtils.findView(bijiaDetailPriceTrendLayout, R.id.bijia_detail_pricetrend_current);
        bijiaDetailPriceTrendTips = ViewFindUtils.findView(bijiaDetailPriceTrendLayout, R.id.bijia_detail_pricetrend_tips);
        bijiaDetailPriceTrendLineChart = ViewFindUtils.findView(bijiaDetailPriceTrendLayout, R.id.bijia_detail_pricetrend_linechart);
        bijiaDetailPriceTrendLineChart.setDescription(null);
        bijiaDetailPriceTrendLineChart.getLegend().setEnabled(false);
        // This text shows while the chart holds no data, which is the case when setData receives a
        // null trend or a trend without a series.
        bijiaDetailPriceTrendLineChart.setNoDataText(getString(R.string.bijia_detail_empty_pricetrend));
        bijiaDetailPriceTrendLineChart.setNoDataTextColor(ContextCompat.getColor(this, R.color.easy_item_second_text));
        bijiaDetailPriceTrendLineChart.setDrawGridBackground(false);
        bijiaDetailPriceTrendLineChart.setScaleEnabled(false);
        bijiaDetailPriceTrendLineChart.getAxisRight().setEnabled(false);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setDrawAxisLine(true);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setLabelCount(4);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setDrawGridLines(true);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setGridLineWidth(0.5f);
        bijiaDetailPriceTrendLineChart.getAxisLeft().enableGridDashedLine(3f, 10f, 0f);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setSpaceTop(25);
        bijiaDetailPriceTrendLineChart.getAxisLeft().setSpaceBottom(25);
        bijiaDetailPriceTrendLineChart.getXAxis().setDrawAxisLine(true);
        bijiaDetailPriceTrendLineChart.getXAxis().setLabelCount(4);
        bijiaDetailPriceTrendLineChart.getXAxis().setDrawGridLines(false);
        bijiaDetailPriceTrendLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bijiaDetailPriceTrendLineChart.getXAxis().setSpaceMax(25);
        bijiaDetailPriceTrendLineChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels stay empty until setData has set the marker tag. After that, each x index
                // is added as whole days to the start time and printed in the device's time zone,
                // so index 3 labels the date three days after the first point.
                if (markerView == null || markerView.getTag(R.string.app_name) == null) {
                    return "";
                }
                return Instant.ofEpochMilli(Long.parseLong(markerView.getTag(R.string.app_name).toString()))
                        .atZone(ZoneId.systemDefault()).plusDays((int) value).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            }
        });
        bijiaDetailPriceTrendLineChart.setOnTouchListener(new OnDrawLineChartTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are rewritten; down, up and all other actions reach the default
                // chart handling unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    x2 = event.getX();
                    y2 = event.getY();
                    return super.onTouch(v, obtainMotionEvent(event, x1, x2, y1, y2));
                }
                return super.onTouch(v, event);
            }
        });
        mAdapter.addHeaderView(bijiaDetailPriceTrendLayoutParentView);
    }

    /**
     * Builds a replacement event that keeps the original timing, action, pressure and device data
     * but places the pointer on one axis. With down at (100, 200) and move at (110, 260), the
     * vertical change 60 beats the horizontal 10, so the event lands at (100, 0). On a tie the
     * else branch places it at (0, y1).
     */
    public MotionEvent obtainMotionEvent(MotionEvent event, float x1, float x2, float y1, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        // Zero the coordinate of the axis with the larger movement, keep the down position of the other
        float deltaX = x1;
        float deltaY = y1;
        if (Math.abs(x) < Math.abs(y)) {
            deltaY = 0;
        } else {
            deltaX = 0;
        }
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), deltaX, deltaY, event.getPressure(),
                event.getSize(), event.getMetaState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
    }

    @Override
    public void updateGoodsDetailCouponInfo() {
        // The trend request starts after the parent has refreshed coupon info, so each refresh
        // with goods set issues a new request.
        super.updateGoodsDetailCouponInfo();
        updatePriceTrendInfo();
    }

    public void updatePriceTrendInfo() {
        if (mGoods == null) {
            return;
        }
        // On success the reply is parsed against the same mGoods and drawn; on error only the
        // trend layout is hidden, leaving the parent header and any divider in place.
        BiJiaHttpClient.gwdangPriceTrend(this, mGoods.getItemId()).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                GwdangPriceTrend trend = BiJiaHttpClient.parseGwdangPriceTrend(mGoods, jsonObject);
                setData(trend);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                bijiaDetailPriceTrendLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setData(GwdangPriceTrend trend) {
        // The divider and trend layout are added only while the parent is still empty, so repeated
        // responses reuse the same views instead of stacking copies.
        if (bijiaDetailPriceTrendLayoutParentView.getChildCount() <= 0) {
            bijiaDetailPriceTrendLayoutParentView.addView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, mRecyclerView, false));
            bijiaDetailPriceTrendLayoutParentView.addView(bijiaDetailPriceTrendLayout);
        }
        bijiaDetailPriceTrendLayout.setVisibility(View.VISIBLE);
        // A null trend, which includes any parse failure, leaves the layout visible with the
        // chart's no-data text and the labels as they were.
        if (trend != null && trend.getAll_line() != null) {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < trend.getAll_line().size(); ++i) {
                // Each point's list index becomes its x value, matching the day offset the x-axis
                // formatter adds to the start time.
                entries.add(new Entry(i, trend.getAll_line().get(i)));
            }
            LineDataSet trendDataSet = new LineDataSet(entries, getString(R.string.bijia_detail_pricetrend_linedataset_title));
            trendDataSet.setDrawValues(false);
            trendDataSet.setDrawCircles(false);
            trendDataSet.setLineWidth(1f);
            trendDataSet.setColor(ContextCompat.getColor(this, R.color.bijia_detail_pricetrend_color));
            trendDataSet.setHighlightEnabled(true);
            trendDataSet.setHighlightLineWidth(2f);
            trendDataSet.setHighLightColor(ContextCompat.getColor(this, R.color.bijia_detail_pricetrend_color));
            trendDataSet.enableDashedHighlightLine(20f, 10f, 0f);
            trendDataSet.setDrawHorizontalHighlightIndicator(false);

            markerView = new PriceTrendMarkerView(this);
            markerView.setChartView(bijiaDetailPriceTrendLineChart);
            // The start time is stored as a Long tag, which the formatter turns back into a number
            // via toString and Long.parseLong.
            markerView.setTag(R.string.app_name, Instant.ofEpochMilli(trend.getAll_line_begin_time()).toEpochMilli());
            bijiaDetailPriceTrendLineChart.setMarker(markerView);

            bijiaDetailPriceTrendLineChart.setData(new LineData(trendDataSet));
            bijiaDetailPriceTrendLineChart.highlightValue(entries.size(), 0);
            bijiaDetailPriceTrendLineChart.animateX(1500);
            bijiaDetailPriceTrendLineChart.invalidate();

            // The shown low comes from the trend after clamping in the client, so it never exceeds
            // the current sale price.
            bijiaDetailPriceTrendMin.setText("历史最低:￥" + GoodsUtils.formatPrice(trend.getLowest()));
            if (mGoods.getCouponValue() > 0) {
                bijiaDetailPriceTrendCurrent.setText("当前券后:￥" + GoodsUtils.getCouponedPrice(mGoods));
            } else {
                bijiaDetailPriceTrendCurrent.setText("当前价格:￥" + GoodsUtils.formatPrice(mGoods.getSalePrice()));
            }
            // Tips are chosen in order. First comes a couponed price below the historical low,
            // e.g. lowest 90, sale 100 and coupon 15 giving 85. Then a sale price equal to the
            // low, then a flat series where low equals high, and otherwise the recent direction.
            if (mGoods.getCouponValue() > 0 && trend.getLowest() > mGoods.getSalePrice() - mGoods.getCouponValue()) {
                bijiaDetailPriceTrendTips.setText(new Spanny("券后最低 ↘", new ForegroundColorSpan(Color.parseColor("#00BA97"))));
            } else if ((float) trend.getLowest() == (float) mGoods.getSalePrice()) {
                bijiaDetailPriceTrendTips.setText(new Spanny("历史最低 ↘", new ForegroundColorSpan(Color.parseColor("#00BA97"))));
            } else if (trend.getLowest() == trend.getHighest()) {
                bijiaDetailPriceTrendTips.setText(new Spanny("价格平稳 -", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bijia_detail_pricetrend_color))));
            } else {
                // Both variables start at the newest point; the loop then looks back over at most
                // the three previous points for the first different value and stores it in
                // current, leaving last as the newest.
                Float current = trend.getAll_line().get(trend.getAll_line().size() - 1);
                Float last = trend.getAll_line().get(trend.getAll_line().size() - 1);
                for (int i = trend.getAll_line().size() - 1; i >= 0; --i) {
                    if (i >= trend.getAll_line().size() - 4) {
                        if (current.floatValue() != trend.getAll_line().get(i)) {
                            current = trend.getAll_line().get(i);
                            break;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
                // With [5, 5, 4, 6] the loop finds 4, which is below the newest 6, so the rising
                // tip is shown; when the earlier value is equal or higher, as in [7, 6, 6, 6], or
                // no different value is found, the steady tip is shown.
                if (current >= last) {
                    bijiaDetailPriceTrendTips.setText(new Spanny("价格平稳 -", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bijia_detail_pricetrend_color))));
                }
                if (current < last) {
                    bijiaDetailPriceTrendTips.setText(new Spanny("价格上涨 ↗", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bijia_detail_pricetrend_color))));
                }
            }
        }
    }

}
