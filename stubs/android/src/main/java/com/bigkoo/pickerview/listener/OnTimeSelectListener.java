// 替身：代替 Android-PickerView 4.x 的 com.bigkoo.pickerview.listener.OnTimeSelectListener。
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** 用户确认选择后调用；v 为做出选择的控件 */
    void onTimeSelect(Date date, View v);
}
