// 替身：代替 Android-PickerView 4.x 的 com.bigkoo.pickerview.view.TimePickerView（无注册源提供该库），
// 交给 Android 自带的 DatePickerDialog / TimePickerDialog：先选日期，类型含时或分时再选时间，然后回调所选的 Date。
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final boolean[] type;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    /** 以当前时间为初值弹出选择框 */
    public void show() {
        final Calendar calendar = Calendar.getInstance();
        //未显示的时、分、秒取 0
        if (!type[3]) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (!type[4]) {
            calendar.set(Calendar.MINUTE, 0);
        }
        // Seconds are always zeroed and type[5] is ignored, unlike the library, which can show a
        // seconds wheel.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (type[3] || type[4]) {
                    showTime(calendar);
                } else {
                    // v is the system DatePicker here, whereas the library passes the view given
                    // to show(View).
                    listener.onTimeSelect(calendar.getTime(), view);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime(final Calendar calendar) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (type[3]) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                }
                if (type[4]) {
                    calendar.set(Calendar.MINUTE, minute);
                }
                listener.onTimeSelect(calendar.getTime(), view);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
}
