// 替身：代替 BadgeView 1.x 的 q.rorbin.badgeview.QBadgeView（无注册源提供该库），按本应用的调用写成：
// 红底白字的小圆标，绑定后画在目标视图父布局的浮层（ViewGroupOverlay）上、贴在目标的右上角，不改动布局层级。
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {

    private View target;

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(1000);
        setBackgroundDrawable(background);
        setVisibility(GONE);
    }

    /** 把数字标贴到 target 的右上角 */
    public Badge bindTarget(View target) {
        this.target = target;
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
        place();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        // Here a negative number shows its digits and any number above 99 is shown in full,
        // whereas the library draws a plain dot for negatives and "99+" above 99 by default.
        setText(String.valueOf(badgeNum));
        setVisibility(badgeNum == 0 ? GONE : VISIBLE);
        place();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        place();
        return this;
    }

    //浮层里的视图不参与布局，按目标的位置自己量好放好
    private void place() {
        if (target == null) {
            return;
        }
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int height = getMeasuredHeight();
        int width = Math.max(getMeasuredWidth(), height);
        int right = target.getRight();
        int top = target.getTop();
        layout(right - width, top, right, top + height);
        invalidate();
    }
}
