/*
 * Decides which screen the app opens on. onCreate first drops a duplicate launcher start.
 * Otherwise it shows the splash layout full screen and schedules one TimerTask, which picks the
 * next screen and finishes this one. The Timer is the only state shared between scheduling and
 * onDestroy.
 */
package com.calsarel.cloudcall.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch screen. After 2 seconds it routes to the guide, login or main screen, based on the stored
 * user id and the isapp flag, unless it was closed before.
 */
public class WelcomeActivity extends Activity {
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the task root and was started from the launcher with MAIN, the
        // task already holds other screens. Finishing at once returns to that task instead of
        // replaying the splash.
        if (!isTaskRoot()) {// 判断当前activity是不是所在任务栈的根
            Intent intent = getIntent();
            Log.e("isTaskRoot", "intent:---" + (intent == null));
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_welcome);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        startMainActivity();
    }

    private void startMainActivity() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // This runs on the Timer's background thread, not the main thread. A userid of 0
                // means no signed-in user: without the isapp preference the guide opens, and with
                // it the login screen. Any other id opens MainActivity.
                long userID = Constants.userid;
                Log.e("startMainActivity", "userID:" + userID);
                Intent intent;
                if (userID == 0) {
                    Boolean mIsapp = SPUtils.getBoolean("isapp", false);
                    if (!mIsapp) {
                        intent = new Intent(WelcomeActivity.this, GuidePageActivity.class);
                    } else {
                        intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    }
                } else {
                    intent = new Intent(WelcomeActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        };

        timer = new Timer();
        timer.schedule(task, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null when onCreate returned early for a duplicate launch, hence the null
        // check.
        if (timer != null) timer.cancel();
    }
}
