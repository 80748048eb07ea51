/*
 * Shows the time-range filter as a bottom sheet, reusing the layout_record_xpopu_view layout and
 * the same start and end pickers as the drawer. Tapping a time field opens a year-to-minute picker
 * and writes the formatted choice into that field. btView1 just closes the sheet. btView2 checks
 * that both fields are empty or both are set, then posts an EventRecord on the default EventBus
 * and closes the sheet; its height is capped at 70% of the screen.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calsarel.cloudcall.Event.EventRecord;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ScreeningCommentPopup extends BottomPopupView {
    private View.OnClickListener mOnClickListener;
    private Context context;
    private TextView tvStartTime, tvEndTime;
    private String starTime;
    private String endTime;

    public ScreeningCommentPopup(Context context, String starTime, String endTime, View.OnClickListener mOnClickListener) {
        super(context);
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.starTime = starTime;
        this.endTime = endTime;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvEndTime = findViewById(R.id.tvEndTime);
        tvStartTime = findViewById(R.id.tvStartTime);
        // Prefilled with the constructor strings, so the sheet opens on the range the caller
        // passes in.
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
               // Closes without clearing the fields or posting, so subscribers keep the range they
               // last received.
               dismiss();
            }
        });
        findViewById(R.id.btView2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the mixed cases, where one field is set and the other is empty, are
                // rejected with a toast and leave the sheet open; both empty or both set are
                // posted as they are.
                if (!TextUtils.isEmpty(tvEndTime.getText().toString())&&TextUtils.isEmpty(tvStartTime.getText().toString())){
                    UIUtils.showToast("请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(tvEndTime.getText().toString())&&!TextUtils.isEmpty(tvStartTime.getText().toString())){
                    UIUtils.showToast("请选择结束时间");
                    return;
                }
                EventBus.getDefault().post(new EventRecord(tvStartTime.getText().toString(),tvEndTime.getText().toString()));
                dismiss();
            }
        });
    }
    /**
     * Type 1 targets the start field and any other value the end field; each call builds a new
     * picker that opens at the current time.
     */
    private void chooseTime(int type) {
        Calendar selectedDate = Calendar.getInstance();
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = DateUtils.toDateStrYYMMDD_HHMM( date);
                Log.e("onTimeSelect", "onTimeSelect:" + time);

                if (type==1)
                { tvStartTime.setText(time);}
                else
                {

                    tvEndTime.setText(time);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(selectedDate)
                .build();
        pvTime.show();
    }



    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    @Override
    protected void onDismiss() {
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected int getMaxHeight() {
        // Caps the height at 70% of the screen height, for example 1344 px on a screen 1920 px
        // tall.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .7f);
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_record_xpopu_view;
    }
}
