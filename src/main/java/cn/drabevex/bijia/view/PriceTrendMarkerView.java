/*
 * Draws the price chart's highlight label as a date and a price, working out the date from a start
 * time kept in the view's tag.
 */
package cn.drabevex.bijia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import cn.drabevex.bijia.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.res.DimenUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 自定义价格走势textView位置和内容
 */

@SuppressLint("ViewConstructor")
public class PriceTrendMarkerView extends MarkerView {
    private TextView textView;

    public PriceTrendMarkerView(Context context) {
        super(context, R.layout.bijia_detail_pricetrend_marker_view);
        textView = ViewFindUtils.findView(this, R.id.bijia_detail_pricetrend_marker_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The tag under R.string.app_name must hold epoch milliseconds as a string, or toString or
        // parseLong throws. The entry's x is a day count that is cut to an int and added in the
        // system zone, so x = 3.7 gives the start day plus 3.
        String origin = String.valueOf(Instant.ofEpochMilli(Long.parseLong(getTag(R.string.app_name).toString()))
                .atZone(ZoneId.systemDefault())
                .plusDays((int) e.getX())
                .format(DateTimeFormatter.ofPattern( "yyyy/MM/dd" )));
        textView.setText(new Spanny(origin).append(" : ").append("￥"+e.getY(), new RelativeSizeSpan(1.2f)));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width so it is centred on the point, and up by its
        // height plus 1000dp converted to pixels.
        return new MPPointF(-(getWidth() / 2.0f), - getHeight() -  DimenUtils.dp2px(getContext(), 1000f));
    }
}
