/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into an "N units ago" label. It checks whole years, then
 * months, days, hours and minutes between the time and now, and returns the first non-zero count
 * with its suffix run through HanziFantiUtils.convert. Anything under a minute falls through to
 * seconds.
 */
package com.dalviria.easyandroid.util.time;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.character.HanziFantiUtils;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class DateTimeFormatUtils {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String ONE_YEAR_AGO = "年前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_SECOND_AGO = "秒前";

    /**
     * 格式化时间
     */
    public static String formatRelativeTime(Context context, String time) {
        if (!TextUtils.isEmpty(time)) {
            // Input in any other shape makes parse throw; empty or null input returns "" instead.
            LocalDateTime date = LocalDateTime.parse(time, DateTimeFormatter.ofPattern(FORMAT_DATE_TIME));

            //当前时间
            LocalDateTime now = LocalDateTime.now();

            if (ChronoUnit.YEARS.between(date, now) > 0) {
                return ChronoUnit.YEARS.between(date, now) + HanziFantiUtils.convert(context, ONE_YEAR_AGO);
            }

            if (ChronoUnit.MONTHS.between(date, now) > 0) {
                return ChronoUnit.MONTHS.between(date, now) + HanziFantiUtils.convert(context, ONE_MONTH_AGO);
            }

            // For example, a time 2 days and 3 hours back has zero years and months, so this
            // returns 2 plus the converted day suffix. A time later than now passes none of these
            // checks and ends as a negative seconds count.
            if (ChronoUnit.DAYS.between(date, now) > 0) {
                return ChronoUnit.DAYS.between(date, now) + HanziFantiUtils.convert(context, ONE_DAY_AGO);
            }

            if (ChronoUnit.HOURS.between(date, now) > 0) {
                return ChronoUnit.HOURS.between(date, now) + HanziFantiUtils.convert(context, ONE_HOUR_AGO);
            }

            if (ChronoUnit.MINUTES.between(date, now) > 0) {
                return ChronoUnit.MINUTES.between(date, now) + HanziFantiUtils.convert(context, ONE_MINUTE_AGO);
            }

            return ChronoUnit.SECONDS.between(date, now) + HanziFantiUtils.convert(context, ONE_SECOND_AGO);
        }
        return "";
    }

}
