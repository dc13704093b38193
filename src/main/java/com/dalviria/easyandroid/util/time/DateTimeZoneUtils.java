/*
 * Returns the device's current UTC offset in hours as text. For example, 28800 s gives "8.0" and
 * then "8", while 19800 s stays "5.5".
 */
package com.dalviria.easyandroid.util.time;

import java.util.Locale;

import org.threeten.bp.OffsetDateTime;

public class DateTimeZoneUtils {

    public static String getDateTimeZoneUTC() {
        //获取当前时间
        OffsetDateTime date = OffsetDateTime.now();
        //获取时区UTC
        String utc = String.format(Locale.CHINA, "%.1f", (date.getOffset().getTotalSeconds() / 3600.0f));
        if (utc.indexOf(".") > 0) {
            utc = utc.replaceAll("0+?$", "");//去掉多余的0
            utc = utc.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return utc;
    }
}
