// 替身：代替 BadgeView 1.x 的 q.rorbin.badgeview.Badge 接口，只含本应用链式调用的成员。
package q.rorbin.badgeview;

public interface Badge {

    /** 显示数字；0 时隐藏 */
    Badge setBadgeNumber(int badgeNum);

    /** isSpValue 为 true 时 size 按 sp，否则按 px */
    Badge setBadgeTextSize(float size, boolean isSpValue);
}
