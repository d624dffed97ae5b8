/*
 * Builds bottom sheets on PopupWindow. Each public method inflates a layout, wraps it in a
 * full-width popup from createPopupWindow, and wires its choices so the popup closes before the
 * caller's listener runs. It then pins the popup to the bottom of the activity window through
 * showAtBottom. A two-choice sheet passes one listener to both choices, so callers tell them apart
 * by the clicked view's id. Nothing is cached, and every call builds a new popup.
 */
package com.ralrono.zhibo.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ItemOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出菜单工具：选择图片、发布类型、选项列表。点击任一项后弹窗自行关闭，再把点击交给调用方
 */
public class PopWindowUtil {

    /**
     * 选择图片来源：拍照（item_popupwindows_camera）/ 相册（item_popupwindows_Photo）
     */
    public static void showSelectPicWindow(Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_select_pic, null);
        PopupWindow popupWindow = createPopupWindow(view);
        bindClick(popupWindow, view.findViewById(R.id.item_popupwindows_camera), listener);
        bindClick(popupWindow, view.findViewById(R.id.item_popupwindows_Photo), listener);
        showAtBottom(activity, popupWindow);
    }

    /**
     * 选择发布类型：图文（ll_find_publish_img_txt）/ 视频（ll_find_publish_vidio）
     */
    public static void showCustomPublish(Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_find_publish, null);
        PopupWindow popupWindow = createPopupWindow(view);
        bindClick(popupWindow, view.findViewById(R.id.ll_find_publish_img_txt), listener);
        bindClick(popupWindow, view.findViewById(R.id.ll_find_publish_vidio), listener);
        showAtBottom(activity, popupWindow);
    }

    /**
     * 选项列表，每行显示ItemOption的文字，点击位置即列表下标
     */
    public static void showPopMenu(Activity activity, List<ItemOption> items,
                                   final AdapterView.OnItemClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_menu, null);
        final PopupWindow popupWindow = createPopupWindow(view);
        // Only the text of each option is shown, and texts is filled in the same order as items,
        // so the position handed to the listener is the index into items.
        List<String> texts = new ArrayList<>();
        for (ItemOption item : items) {
            texts.add(item.getText());
        }
        ListView listView = view.findViewById(R.id.pop_menu_list);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_pop_menu, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the popup is already gone when the caller's listener
                // opens another screen or popup.
                popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        showAtBottom(activity, popupWindow);
    }

    private static PopupWindow createPopupWindow(View view) {
        // Width fills the window and height fits the layout; the last argument makes the popup
        // focusable, so it takes key events such as Back.
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击弹窗外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private static void bindClick(final PopupWindow popupWindow, View item, final View.OnClickListener listener) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onClick(v);
            }
        });
    }

    /**
     * The decor view serves only as an anchor to find the window; Gravity.BOTTOM with zero offsets
     * places the popup flush against that window's bottom edge.
     */
    private static void showAtBottom(Activity activity, PopupWindow popupWindow) {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
