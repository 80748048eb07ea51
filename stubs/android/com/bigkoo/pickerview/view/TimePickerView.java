// Stand-in for Android-PickerView (no registry serves it): a dialog with the platform's date and time
// pickers, set to the given date; its confirm button hands the picked minute to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * This stub puts the platform's date and time pickers in an alert dialog, where the library's
 * TimePickerView shows scrolling wheels. The time picker here always uses the 24-hour clock.
 */
public class TimePickerView {
    private final AlertDialog dialog;

    public TimePickerView(Context context, Calendar date, OnTimeSelectListener listener) {
        DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        dialog = new AlertDialog.Builder(context).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    listener.onTimeSelect(picked.getTime(), null);
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
