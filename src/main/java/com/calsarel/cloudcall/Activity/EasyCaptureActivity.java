/*
 * A scanner screen built on CaptureActivity with its own layout and title. Each decoded result is
 * broadcast as an EventSaoma carrying the result text over EventBus before the base class handles
 * it, and a successful scan beeps and vibrates.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.StatusBarUtils;
import com.king.zxing.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认扫码界面
 */
public class EasyCaptureActivity extends CaptureActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.immersiveStatusBar(this, findViewById(R.id.toolbar), 0.2f);
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText("扫一扫");
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // Result.toString() yields the decoded text. The base class's return value still decides
        // what the scanner does next.
        EventBus.getDefault().post(new EventSaoma(result.toString()));
        return super.onScanResultCallback(result);
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // 设置是否开启声音提示
        getCameraScan().setPlayBeep(true)
                // 设置是否震动提示
                .setVibrate(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.easy_capture_activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivLeft) {
            finish();
        }
    }
}
