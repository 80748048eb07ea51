/*
 * Reads screen size and density from the Context's display metrics.
 */
package com.calsarel.cloudcall.utils;

import android.content.Context;

/**
 * Screen sizes in pixels and dp to pixel conversion.
 */
public class DisplayUtil {
    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
