/*
 * Started with a package name and a delay, this service waits that long on its Handler, opens the
 * launch activity of that package, then stops itself.
 */
package com.calsarel.cloudcall.Base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {

    private Handler handler=new Handler();
    private static long stopDelayed = 2000;
    private String PackageName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, so nothing is named to open.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Without a Delayed extra the wait is 2000 ms.
        stopDelayed = intent.getLongExtra("Delayed", 2000);
        PackageName= intent.getStringExtra("PackageName");

        handler.postDelayed(() -> {
            Intent startUp = getPackageManager().getLaunchIntentForPackage(PackageName);
            startActivity(startUp);

            stopSelf();// 结束服务
        }, stopDelayed);

        // The superclass result is returned, so a restart after a kill follows the default for
        // started services.
        return super.onStartCommand(intent, flags, startId);
    }
}
