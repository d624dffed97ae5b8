/*
 * Reaches into the bottom navigation view's internal menu view so that every item shows its label
 * and none of them shifts.
 */
package com.ralrono.zhibo.common;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部导航栏：取消多于三项时的位移效果，所有项都显示文字
 *
 */

public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView view) {
        // Assumes the first child is the internal menu view; if the layout differs, this cast
        // fails.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            item.setShifting(false);
            // Sets each item's checked state again after shifting is turned off, and then
            // updateMenuView redraws the whole menu.
            item.setChecked(item.getItemData().isChecked());
        }
        menuView.updateMenuView();
    }
}
