/*
 * Presents a side drawer for filtering records by a start and end time, prefilled with the strings
 * passed to the constructor. Tapping either time field opens a year-to-minute picker; the picker's
 * choice is formatted by DateUtils and written back to that field. The reset button clears both
 * fields. The confirm button requires both fields to be empty or both to be set, then posts an
 * EventRecord with the two strings on the default EventBus and closes the drawer, so results reach
 * subscribers rather than a callback.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calsarel.cloudcall.Event.EventRecord;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ListDrawerPopupView extends DrawerPopupView {
    private String starTime;
    private String endTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * The constructor casts the given Context, so callers must pass an Activity; it hosts the time
     * picker.
     */
    private Activity context;
    //抽屉式的时间筛选弹窗
    //1. 继承自DrawerPopupView
    //2. 重写getImplLayoutId方法  + 生命周期方法
    public ListDrawerPopupView(Context context, String starTime, String endTime) {
        super(context);
        this.starTime = starTime;
        this.endTime = endTime;
        this.context = (Activity) context;
    }

    /**
     * Hides the soft keyboard only when the input method is active and the activity has a focused
     * view with a window token; otherwise it does nothing.
     */
    public void hintKeyBoard(Activity context) {
        //拿到InputMethodManager。隐藏屏幕中的键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onCreate() {
        tvEndTime = findViewById(R.id.tvEndTime);
        tvStartTime = findViewById(R.id.tvStartTime);
        // The fields start with the strings passed to the constructor.
        tvEndTime.setText(endTime);
        tvStartTime.setText(starTime);
        tvStartTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime(1);
            }
        });
        tvEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出时间选择器
                chooseTime(2);
            }
        });

        findViewById(R.id.btView1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the fields only; nothing is posted until confirm is tapped, so
                // subscribers keep the range they last received.
                tvEndTime.setText("");
                tvStartTime.setText("");
            }
        });
        findViewById(R.id.btView2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields empty or both filled are posted as they are; only the mixed cases
                // show a toast and return without posting or dismissing.
                if (!TextUtils.isEmpty(tvEndTime.getText().toString()) && TextUtils.isEmpty(tvStartTime.getText().toString())) {
                    UIUtils.showToast("请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(tvEndTime.getText().toString()) && !TextUtils.isEmpty(tvStartTime.getText().toString())) {
                    UIUtils.showToast("请选择结束时间");
                    return;
                }
                EventBus.getDefault().post(new EventRecord(tvStartTime.getText().toString(), tvEndTime.getText().toString()));
                dismiss();
            }
        });
    }

    /**
     * Type 1 writes to the start field and any other value to the end field; each call builds a
     * new picker that opens at the current time, not at the field's existing value.
     */
    private void chooseTime(int type) {
        Calendar selectedDate = Calendar.getInstance();
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = DateUtils.toDateStrYYMMDD_HHMM(date);
                Log.e("onTimeSelect", "onTimeSelect:" + time);

                if (type == 1) {
                    tvStartTime.setText(time);
                } else {

                    tvEndTime.setText(time);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(selectedDate)
                .build();
        pvTime.show();
    }

    @Override
    protected int getMaxWidth() {
        // The drawer spans the screen width minus 100 pixels, for example 980 px on a screen 1080
        // px wide.
        return XPopupUtils.getScreenWidth(getContext()) - 100;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_record_xpopu_view;
    }
}
