/*
 * Static helpers used from screens: short toasts on the application context, the package's version
 * code, dp-to-pixel conversion, and a bitmap turned into one Base64 string.
 */
package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Toast;

import com.calsarel.cloudcall.Base.MyApp;

import java.io.ByteArrayOutputStream;

public class UIUtils {
    public static void showToast(String msg) {
        Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found by its own name, the version reported is 0, the
            // lowest value callers can compare against.
            return 0;
        }
    }

    /** dp in the screen's pixels. */
    public static int dip2Px(int dp) {
        return DisplayUtil.dip2px(MyApp.getContext(), dp);
    }

    /** The bitmap as JPEG, Base64-encoded, for the upload requests. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the least lossy JPEG setting, and NO_WRAP keeps the encoded result on a
        // single line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
