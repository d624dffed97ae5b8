/*
 * Builds a ProgressDialog with the given message that a tap outside cannot close, shows it
 * straight away and hands it back for the caller to close.
 */
package com.ralrono.zhibo.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框工具
 */
public class DialogUtil {

    /**
     * 显示加载中对话框，调用方在请求返回后cancel()
     * @param context 界面（Activity）
     * @param text 提示文字
     * @return 已显示的对话框
     */
    public static Dialog loadingDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
