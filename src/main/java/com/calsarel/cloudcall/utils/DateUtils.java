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
}
