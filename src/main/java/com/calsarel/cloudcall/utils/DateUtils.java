package com.calsarel.cloudcall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them; the server's times are epoch seconds.
 */
public class DateUtils {
    /** A time in epoch seconds as "yyyy-MM-dd HH:mm". */
    public static String toStrTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** A shift's start or end, as toStrTime. */
    public static String toStrTimeHHMM(long seconds) {
        return toStrTime(seconds);
    }

    /** A chat time in epoch seconds, as getShortTime. */
    public static String getMTime(long seconds) {
        return getShortTime(seconds * 1000);
    }

    /** A chat time in epoch milliseconds: "HH:mm" today, "MM-dd HH:mm" this year, else with the year. */
    public static String getShortTime(long millis) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String pattern = day.equals(today) ? "HH:mm" : day.substring(0, 4).equals(today.substring(0, 4)) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** A date as "yyyy-MM-dd HH:mm:ss". */
    public static String toDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
