// 替身：代替 Banner 1.4.x 的 com.youth.banner.Transformer，只含本应用用到的 Default（普通左右滑动）。
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /** 不改变页面，保持 ViewPager 原有的左右滑动 */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
