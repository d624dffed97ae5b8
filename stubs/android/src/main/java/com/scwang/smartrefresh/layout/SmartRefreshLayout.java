// 替身：代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.SmartRefreshLayout（无注册源提供该库），
// 按本应用的调用写成：包住一个列表，列表在顶部时下拉、在底部时上拉，松手后回调监听器，finish* 后复位。
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableAutoLoadMore = true;

    private int state = STATE_IDLE;
    private int drag = DRAG_NONE;
    //按下时的位置
    private float downY;
    //开始拖动时的位置
    private float startY;
    //内容视图已移动的距离
    private float offset;
    private final int touchSlop;
    //松手时须超过的距离
    private final int triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING) {
                    state = STATE_IDLE;
                    resetContent();
                }
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0);
    }

    @Override
    public void finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_LOADING) {
                    state = STATE_IDLE;
                    resetContent();
                }
            }
        }, delayed);
    }

    //被包住的列表
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    //按移动方向判断是否开始拖动
    private boolean checkStartDrag(float y) {
        if (state != STATE_IDLE) {
            return false;
        }
        View content = content();
        float dy = y - downY;
        if (dy > touchSlop && refreshListener != null
                && (content == null || !content.canScrollVertically(-1))) {
            drag = DRAG_DOWN;
        } else if (dy < -touchSlop && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            drag = DRAG_UP;
        } else {
            return false;
        }
        startY = y;
        offset = 0;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return drag != DRAG_NONE || checkStartDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //子视图没有接收时由本布局接收后续事件
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE && !checkStartDrag(ev.getY())) {
                    return true;
                }
                offset = ev.getY() - startY;
                if (drag == DRAG_DOWN) {
                    offset = Math.max(offset, 0);
                } else {
                    offset = Math.min(offset, 0);
                    if (enableAutoLoadMore && offset < 0) {
                        drag = DRAG_NONE;
                        startLoadMore();
                        return true;
                    }
                }
                View content = content();
                if (content != null) {
                    content.setTranslationY(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int lastDrag = drag;
                drag = DRAG_NONE;
                if (lastDrag == DRAG_DOWN && offset / 2 >= triggerDistance) {
                    startRefresh();
                } else if (lastDrag == DRAG_UP && -offset / 2 >= triggerDistance) {
                    startLoadMore();
                } else if (state == STATE_IDLE) {
                    resetContent();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        View content = content();
        if (content != null) {
            content.setTranslationY(triggerDistance);
        }
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        View content = content();
        if (content != null) {
            content.setTranslationY(-triggerDistance);
        }
        loadMoreListener.onLoadMore(this);
    }

    private void resetContent() {
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }
}
