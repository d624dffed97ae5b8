// 替身：代替 KSY 播放器 SDK 的 com.ksyun.media.player.KSYVideoView（无注册源提供该 SDK）。
// 一块黑底的视图，不解码不出画面；播放、暂停、跳转、进度与回调交给 KSYMediaPlayer。只含本应用调用的成员。
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.IOException;

public class KSYVideoView extends FrameLayout {

    private final KSYMediaPlayer player = new KSYMediaPlayer();

    public KSYVideoView(Context context) {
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

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** 当前播放位置（毫秒） */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        player.seekTo(msec);
    }
}
