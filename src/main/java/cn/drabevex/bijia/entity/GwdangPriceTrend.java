/*
 * Holds one item's price history, read from the first entry of a JSON "store" array: the lowest,
 * highest and current price, a mode flag, a start time and the list of price points.
 * BiJiaHttpClient fills it and then rewrites the list, the start time and the bounds before
 * BiJiaDetailActivity draws it.
 */
package cn.drabevex.bijia.entity;

import java.io.Serializable;
import java.util.List;

public class GwdangPriceTrend implements Serializable {

    private static final long serialVersionUID = 1L;

    private double lowest;
    private double highest;
    private double current_price;
    private boolean all_equal_short;
    /**
     * Epoch milliseconds of the first point in all_line; the detail screen adds each point's index
     * to it as days to label the x axis.
     */
    private long all_line_begin_time;
    private List<Float> all_line;

    public double getLowest() {
        return lowest;
    }

    public void setLowest(double lowest) {
        this.lowest = lowest;
    }

    public double getHighest() {
        return highest;
    }

    public void setHighest(double highest) {
        this.highest = highest;
    }

    public double getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(double current_price) {
        this.current_price = current_price;
    }

    public boolean isAll_equal_short() {
        return all_equal_short;
    }

    public void setAll_equal_short(boolean all_equal_short) {
        this.all_equal_short = all_equal_short;
    }

    public long getAll_line_begin_time() {
        return all_line_begin_time;
    }

    public void setAll_line_begin_time(long all_line_begin_time) {
        this.all_line_begin_time = all_line_begin_time;
    }

    public List<Float> getAll_line() {
        return all_line;
    }

    public void setAll_line(List<Float> all_line) {
        this.all_line = all_line;
    }
}
