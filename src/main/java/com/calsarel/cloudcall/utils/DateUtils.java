package com.calsarel.cloudcall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times shown in the lists; the server's times are epoch seconds.
 */
public class DateUtils {
    public static String toStrTimeHHMM(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
