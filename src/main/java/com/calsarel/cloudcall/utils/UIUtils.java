package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.calsarel.cloudcall.Base.MyApp;

public class UIUtils {
    public static void showToast(String msg) {
        Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
