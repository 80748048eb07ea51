// Stand-in for Baidu's map SDK (a map and location cloud service that can't be had here): nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
