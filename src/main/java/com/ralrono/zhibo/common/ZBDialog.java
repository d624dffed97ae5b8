/*
 * Static spinner shown on one shared ImageView. init must run before show or dismiss, and a later
 * init replaces the view for every caller. show starts a new one-second linear rotation around the
 * view's centre that repeats until dismiss clears it and hides the view.
 */
package com.ralrono.zhibo.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 视频加载等待动画：在指定的ImageView上显示旋转动画
 *
 */

public class ZBDialog {

    private static ImageView loadingView;

    public static void init(ImageView view) {
        loadingView = view;
    }

    public static void show() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(animation);
    }

    public static void dismiss() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
