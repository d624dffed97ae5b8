// 替身：代替 KSY 播放器 SDK 的 com.ksyun.media.player.KSYTextureView（无注册源提供该 SDK）。
// 一块黑底的视图，不解码不出画面；播放状态与回调交给 KSYMediaPlayer。只含本应用调用的成员。
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.IOException;

public class KSYTextureView extends FrameLayout {

    private final KSYMediaPlayer player = new KSYMediaPlayer();
    //画面缩放比例
    private float videoScaleRatio = 1.0f;

    public KSYTextureView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void setBufferTimeMax(float bufferTimeMax) {
        player.setBufferTimeMax(bufferTimeMax);
    }

    public void setBufferSize(int bufferSize) {
        player.setBufferSize(bufferSize);
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        player.setTimeout(prepareTimeout, readTimeout);
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode decodeMode) {
        player.setDecodeMode(decodeMode);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    /**
     * The mode is only passed on and stored, and onMeasure ignores it, while the SDK uses it to
     * fit or crop the video picture.
     */
    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    public void release() {
        player.release();
    }

    //没有画面：在给定的空间里铺满黑底
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /** 从别的页面回来后重新显示；本替身没有要重新接上的画面 */
    public void setComeBackFromShare(boolean comeBack) {
    }

    /** 平移画面；本替身没有画面可移动 */
    public void moveVideo(float dx, float dy) {
    }

    public float getVideoScaleRatio() {
        return videoScaleRatio;
    }

    /** 以 (focusX, focusY) 为中心缩放画面；本替身只记下比例 */
    public void setVideoScaleRatio(float ratio, float focusX, float focusY) {
        videoScaleRatio = ratio;
    }
}
