/*
 * Handles touches itself to add a swipe-left delete button to a row. A down records the row under
 * the finger. A leftward, mostly horizontal drag past the touch slop makes showDelete append a
 * Button to that row, and the next down anywhere makes hideDelete take it off. isHandled swallows
 * the rest of such a gesture, so ListView never sees it as a scroll or click. Only one button
 * exists at a time, held with its row in btnDelete and itemLayout.
 */
package com.ralrono.zhibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ralrono.zhibo.R;

/**
 * 可左滑删除的ListView：向左滑动某行时在该行右侧显示删除按钮，点击删除按钮回调BtnDeleteListern，
 * 按钮显示时点击列表其他位置则收起按钮。按钮加在行布局末尾（横向LinearLayout的行即在行右端）
 */
public class SlidListView extends ListView {

    private BtnDeleteListern btnDeleteListern;
    //当前显示的删除按钮及其所在行
    private Button btnDelete;
    private ViewGroup itemLayout;
    //按下时的行位置及坐标
    private int selectedItem;
    private float downX;
    private float downY;
    //本次触摸已由删除按钮的显示/收起处理，不再作为列表点击
    private boolean isHandled;
    private int touchSlop;

    public SlidListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlidListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBtnDelClickListener(BtnDeleteListern btnDeleteListern) {
        this.btnDeleteListern = btnDeleteListern;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the whole gesture, so the tap that closes the button never
                // reaches the row under it.
                if (btnDelete != null) {
                    //已显示删除按钮，本次点击只收起按钮
                    hideDelete();
                    isHandled = true;
                    return true;
                }
                isHandled = false;
                downX = ev.getX();
                downY = ev.getY();
                // pointToPosition gives INVALID_POSITION when the finger is not on a row, and that
                // later stops a swipe from showing a button.
                selectedItem = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHandled) {
                    return true;
                }
                // Example: a down at x=300, y=100 followed by a move to x=240, y=110 gives dx=60
                // and dy=10, so any slop below 60 shows the button; a rightward drag makes dx
                // negative and never does.
                float dx = downX - ev.getX();
                float dy = Math.abs(ev.getY() - downY);
                //向左滑动且以横向为主时显示删除按钮
                if (dx > touchSlop && dx > dy && selectedItem != INVALID_POSITION) {
                    showDelete();
                    isHandled = true;
                    //取消列表对本次按下的点击处理
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The copied event keeps the move's coordinates, and it is recycled because
                    // MotionEvent.obtain takes it from a shared pool.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isHandled) {
                    isHandled = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showDelete() {
        // Children exist only for visible rows, so the adapter position is turned into a child
        // index: position 12 with first visible 10 is child 2.
        itemLayout = (ViewGroup) getChildAt(selectedItem - getFirstVisiblePosition());
        // The position is captured here, so a later tap on the button reports the row that was
        // swiped even if selectedItem changes meanwhile.
        final int position = selectedItem;
        btnDelete = new Button(getContext());
        btnDelete.setText(R.string.widgets_delete);
        btnDelete.setTextColor(getResources().getColor(R.color.widgets_delete_text));
        btnDelete.setBackgroundColor(getResources().getColor(R.color.widgets_delete_bg));
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDelete();
                btnDeleteListern.deleteOnCliclListern(position);
            }
        });
        itemLayout.addView(btnDelete, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hideDelete() {
        itemLayout.removeView(btnDelete);
        btnDelete = null;
        itemLayout = null;
    }
}
