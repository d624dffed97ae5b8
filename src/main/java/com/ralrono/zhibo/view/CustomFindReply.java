/*
 * Popup that lists reply strings through an ArrayAdapter and is shown against the bottom of a
 * window. This class only forwards clicks on the close view to the caller's listener, so the
 * caller decides what a close click does. Because the popup is focusable, outside-touchable and
 * has a background, outside taps and back also dismiss it.
 */
package com.ralrono.zhibo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrono.zhibo.R;

import java.util.List;

/**
 * 帖子全部回复弹窗：从底部弹出回复列表，关闭按钮（pop_find_reply_close）的点击交给调用方处理
 */
public class CustomFindReply extends PopupWindow {

    private View closeView;

    /**
     * @param context 界面
     * @param list 回复内容
     */
    public CustomFindReply(Context context, List<String> list) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_find_reply, null);
        closeView = view.findViewById(R.id.pop_find_reply_close);
        ListView replyList = view.findViewById(R.id.pop_find_reply_list);
        // Each string becomes one row using item_pop_menu, whose root must be a TextView for this
        // ArrayAdapter constructor to work.
        replyList.setAdapter(new ArrayAdapter<>(context, R.layout.item_pop_menu, list));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background, here fully transparent, is what lets outside taps and back
        // dismiss the window on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    /**
     * 关闭按钮点击监听
     */
    public void setOnClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * 在anchor所在窗口底部弹出
     */
    public void showUp(View anchor) {
        // With zero offsets the full-width popup sits flush against the bottom edge of the
        // anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
