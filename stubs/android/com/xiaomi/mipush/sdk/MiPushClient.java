// Stand-in for Xiaomi's push SDK (a device vendor's push service that can't run here): registering
// only notes the app id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId);
    }
}
