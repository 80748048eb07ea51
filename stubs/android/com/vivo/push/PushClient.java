// Stand-in for vivo's push SDK (a device vendor's push service that can't run here): it registers
// nothing and has no registration id until initialize() gives it a local one.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;
    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize() {
        if (regId == null) regId = "local-" + System.currentTimeMillis();
    }

    public String getRegId() {
        return regId;
    }
}
