// 替身：代替 Banner 1.4.x 的 com.youth.banner.BannerConfig，只含本应用用到的常量。
// 取值与 ProductDetailActivity 写死的数字一致（setBannerStyle(1)、setIndicatorGravity(6)）。
package com.youth.banner;

public class BannerConfig {
    /** 圆点指示器 */
    public static final int CIRCLE_INDICATOR = 1;
    /** 指示器居中 */
    public static final int CENTER = 6;
}
