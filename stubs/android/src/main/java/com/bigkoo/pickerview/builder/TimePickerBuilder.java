// 替身：代替 Android-PickerView 4.x 的 com.bigkoo.pickerview.builder.TimePickerBuilder，只含本应用调用的成员。
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    //年、月、日、时、分、秒 各自是否可选
    private boolean[] type = new boolean[]{true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * Only context, type and listener reach the view, unlike the library's many options.
     */
    public TimePickerView build() {
        return new TimePickerView(context, type, listener);
    }
}
