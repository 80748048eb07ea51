/*
 * Shows two system-setting switches bound to the flags Constants.msglingsheng and
 * Constants.msgZhengdong. Each switch starts from its flag's current value. Each toggle updates
 * the flag and persists it through SPUtils under a key of the same name.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;

public class SettingsActivity extends BaseActivity {
    private Switch mSwitch1,mSwitch2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setTtitle("系统设置");
        setBack();
        mSwitch1 = findViewById(R.id.mSwitch1);
        mSwitch2 = findViewById(R.id.mSwitch2);
        // The checked state is set before any listener is attached, so this initial setChecked
        // does not trigger a write back to SPUtils.
        mSwitch1.setChecked(Constants.msglingsheng);
        mSwitch2.setChecked(Constants.msgZhengdong);
        mSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constants.msglingsheng=b;
                SPUtils.putBoolean("msglingsheng",b);
            }
        });
        mSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constants.msgZhengdong=b;
                SPUtils.putBoolean("msgZhengdong",b);
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_settings;
    }
}
