/*
 * A ViewPager whose swipe paging can be switched off by a flag, while setCurrentItem still changes
 * pages from code.
 */
package com.ralrono.zhibo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动翻页的ViewPager，翻页只由setCurrentItem切换
 */
public class NoSlidViewPager extends ViewPager {

    //是否允许滑动翻页
    private boolean isCanScroll = true;

    public NoSlidViewPager(Context context) {
        super(context);
    }

    public NoSlidViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isCanScroll false 禁止滑动翻页
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is false, the && skips the ViewPager handling entirely, so the pager
        // neither takes drags from its children nor consumes touches itself.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
