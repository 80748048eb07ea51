/*
 * Shows a three-page introduction carousel and leaves for LoginActivity from either the button on
 * the last page or a view on the activity's own layout. Either way the screen finishes itself, so
 * Back does not return to it.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {

    private BGABanner mContentBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw under the status bar and asks for dark status bar icons so they stay
        // readable on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void initView() {
        //获取引导页内容图片Banner控件
        mContentBanner = findViewById(R.id.banner_guide_content);
        List<View> views = new ArrayList<>();
        views.add(getLayoutInflater().inflate(R.layout.layout_guide_page3, null));
        views.add(getLayoutInflater().inflate(R.layout.layout_guide_page4, null));
        // The last page is kept in a variable so its tv1 button can be wired before the pages are
        // handed to the banner.
        View view = getLayoutInflater().inflate(R.layout.layout_guide_page5, null);
        views.add(view);
        view.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuidePageActivity.this, LoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.mTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GuidePageActivity.this, LoginActivity.class));
                finish();
            }
        });

        //设置数据
        mContentBanner.setData(views);

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_guide_page;
    }
}
