package com.calsarel.cloudcall.Activity;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;

/**
 * The main screen: a bottom tab bar over a fragment container.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
    }
}
