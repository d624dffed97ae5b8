/*
 * Drives a verification-code button from a CountDownTimer. Each tick disables the button and shows
 * the whole seconds left, and onFinish restores the text captured at construction.
 */
package com.ralrono.zhibo.model;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮倒计时：计时中按钮显示剩余秒数并不可点击，结束后恢复原文字并可再次点击
 */
public class CodeCountDownTimer extends CountDownTimer {

    private TextView codeView;
    //按钮原文字
    private CharSequence codeText;

    /**
     * @param codeView 获取验证码按钮
     * @param millisInFuture 倒计时总时长（毫秒）
     * @param countDownInterval 刷新间隔（毫秒）
     */
    public CodeCountDownTimer(TextView codeView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.codeView = codeView;
        // Captured once here, so any text set on the button after construction is lost when the
        // timer finishes.
        this.codeText = codeView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeView.setEnabled(false);
        // Integer division truncates, so 59,400 ms left shows "59s".
        codeView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        codeView.setText(codeText);
        codeView.setEnabled(true);
    }
}
