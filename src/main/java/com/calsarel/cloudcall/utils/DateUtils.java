package com.calsarel.cloudcall.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens write and read them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm", and so on); the
 * server's times are epoch seconds.
 */
public class DateUtils {
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String toDateStrYYMMDD(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String toDateStrYYMMDD_HHMM(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** Epoch seconds as "yyyy-MM-dd HH:mm". */
    public static String toStrTime(long seconds) {
        return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000));
    }

    /** A shift's start or end, as toStrTime. */
    public static String toStrTimeHHMM(long seconds) {
        return toStrTime(seconds);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as a date; null when the text is not one. */
    public static Date getDate(String text) {
        return parse("yyyy-MM-dd HH:mm:ss", text);
    }

    /** The date of a text starting with "yyyy-MM-dd HH:mm" (seconds after it are not read). */
    public static Date getDateHHMM(String text) {
        return parse("yyyy-MM-dd HH:mm", text);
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
