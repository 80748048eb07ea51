package com.calsarel.cloudcall.utils;

import java.text.ParseException;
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

    /** A date as "yyyy-MM-dd HH:mm" (the records' filter). */
    public static String toDateStrYYMMDD_HHMM(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** A date as "yyyy-MM-dd HH:mm:ss" (names of saved pictures). */
    public static String toDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss" as a date; null when the text is not one. */
    public static Date getDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
