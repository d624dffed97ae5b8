// 替身：代替 KSY 推流 SDK 的滤镜管理类 ImgTexFilterMgt（由 KSYStreamer.getImgTexFilterMgt() 取得）。
// 本替身不处理画面，只记下所选的滤镜编号。
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {

    private ImgFilterBase.OnErrorListener onErrorListener;
    //当前滤镜编号，0 为不用滤镜
    private int filterType = 0;

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setFilter(GLRender glRender, int type) {
        filterType = type;
    }
}
