// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.filter.imgtex.ImgFilterBase，只含本应用用到的 OnErrorListener。
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {

    public interface OnErrorListener {
        /** 滤镜在本机无法使用时回调 */
        void onError(ImgTexFilterBase filter, int errno);
    }
}
