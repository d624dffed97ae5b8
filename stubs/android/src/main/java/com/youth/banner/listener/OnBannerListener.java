// 替身：代替 Banner 1.4.x 的 com.youth.banner.listener.OnBannerListener。
package com.youth.banner.listener;

public interface OnBannerListener {
    /** 点击第 position 页（从 0 开始） */
    void OnBannerClick(int position);
}
