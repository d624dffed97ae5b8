// 替身：代替 KSY 播放器 SDK 的 com.ksyun.media.player.IMediaPlayer，只含本应用用到的常量、方法和监听接口。
// 701/702 与 PlayerActivity 里写死的数字一致。
package com.ksyun.media.player;

public interface IMediaPlayer {

    /** 开始缓冲 */
    int MEDIA_INFO_BUFFERING_START = 701;
    /** 缓冲结束 */
    int MEDIA_INFO_BUFFERING_END = 702;

    /** 总时长（毫秒），未知（如直播）时为 0 */
    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, String text);
    }
}
