/*
 * Reads screen size and density from the context's display metrics.
 */
package com.ralrono.zhibo.common;

import android.content.Context;

/**
 * 屏幕尺寸工具
 *
 */

public class ScreenUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeightPix(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp转像素
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
