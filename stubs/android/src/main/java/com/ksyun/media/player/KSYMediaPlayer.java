// 替身：代替 KSY 播放器 SDK 的 com.ksyun.media.player.KSYMediaPlayer（无注册源提供该 SDK）。
// 不解码也不出画面：prepareAsync 在后台线程用 MediaMetadataRetriever 读出数据源的时长和画面尺寸，
// 它读不出时从 MP4 文件本身（本地路径或 http 地址）的 mvhd / tkhd 读（都读不出，如 rtmp 直播流，则为 0），
// 然后在主线程回调 onPrepared；start 后按真实经过的时间推进播放位置，
// 到时长时回调 onCompletion；数据源为空时回调 onError。KSYTextureView / KSYVideoView 都交给它处理。
package com.ksyun.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

public class KSYMediaPlayer implements IMediaPlayer {

    /** 解码方式 */
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }

    //数据源为空时的错误码
    private static final int ERROR_NO_DATA_SOURCE = 1;

    //回调都在主线程
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;

    //设置项
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float bufferTimeMax;
    private int bufferSize;
    private int prepareTimeout;
    private int readTimeout;
    private KSYDecodeMode decodeMode;
    private int videoScalingMode;

    private String dataSource;
    //每次 prepareAsync 加一，过时的准备结果不再回调
    private int prepareSerial = 0;
    private boolean prepared = false;
    private volatile boolean playing = false;
    private boolean released = false;
    private long duration = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    //暂停时的位置，或开始播放时的位置
    private volatile long position = 0;
    //开始播放的时刻
    private volatile long startedAt = 0;

    //播放到时长时结束
    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(KSYMediaPlayer.this);
            }
        }
    };

    KSYMediaPlayer() {
    }

    void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    /** 最大缓冲时长（秒） */
    void setBufferTimeMax(float bufferTimeMax) {
        this.bufferTimeMax = bufferTimeMax;
    }

    /** 最大缓冲大小（MB） */
    void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** 准备超时与读取超时（秒） */
    void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    void setDecodeMode(KSYDecodeMode decodeMode) {
        this.decodeMode = decodeMode;
    }

    void setVideoScalingMode(int mode) {
        this.videoScalingMode = mode;
    }

    void setDataSource(String path) throws IOException {
        dataSource = path;
        prepared = false;
    }

    void prepareAsync() {
        final int serial = ++prepareSerial;
        final String source = dataSource;
        if (source == null || source.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (serial == prepareSerial && !released && onErrorListener != null) {
                        onErrorListener.onError(KSYMediaPlayer.this, ERROR_NO_DATA_SOURCE, 0);
                    }
                }
            });
            return;
        }
        // This thread reads only the duration and frame size and never opens the source for
        // playback. The prepare and read timeouts are ignored, whereas the SDK opens the stream
        // and honours those timeouts before it reports onPrepared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long readDuration = 0;
                int readWidth = 0;
                int readHeight = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (source.startsWith("http://") || source.startsWith("https://")) {
                        retriever.setDataSource(source, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(source);
                    }
                    readDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    readWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    readHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException e) {
                    //读不出（如 rtmp 直播流）：时长与尺寸未知
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (readDuration == 0) {
                    long[] mp4 = readMp4(source);
                    readDuration = mp4[0];
                    readWidth = (int) mp4[1];
                    readHeight = (int) mp4[2];
                }
                final long finalDuration = readDuration;
                final int finalWidth = readWidth;
                final int finalHeight = readHeight;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != prepareSerial || released) {
                            return;
                        }
                        duration = finalDuration;
                        videoWidth = finalWidth;
                        videoHeight = finalHeight;
                        position = 0;
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(KSYMediaPlayer.this);
                        }
                    }
                });
            }
        }).start();
    }

    /** 从 MP4 的 moov 读出 {时长(毫秒), 宽, 高}：mvhd 给时长，第一个有画面尺寸的 tkhd 给宽高；读不出的为 0 */
    static long[] readMp4(String source) {
        long[] result = new long[3];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(source.contains("://")
                ? new URL(source).openStream() : new FileInputStream(source)))) {
            readBoxes(in, Long.MAX_VALUE, result);
        } catch (IOException e) {
            //文件读完（EOFException）、打不开或不是 MP4：已读到的照用
        }
        return result;
    }

    //依次读 length 字节里的 box；moov / trak 往里读，其余跳过
    private static void readBoxes(DataInputStream in, long length, long[] result) throws IOException {
        while (length >= 8) {
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length;
            }
            long body = size - header;
            if ("moov".equals(name) || "trak".equals(name)) {
                readBoxes(in, body, result);
                body = 0;
            } else if ("mvhd".equals(name)) {
                boolean v1 = in.readInt() >>> 24 == 1;
                skip(in, v1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    result[0] = duration * 1000 / timescale;
                }
                body -= v1 ? 32 : 20;
            } else if ("tkhd".equals(name)) {
                boolean v1 = in.readInt() >>> 24 == 1;
                //创建/修改时间、轨道号、保留、时长，再跳过保留、层、组、音量、保留和矩阵，到 16.16 定点的宽高
                skip(in, (v1 ? 32 : 20) + 52);
                long width = in.readInt() >>> 16;
                long height = in.readInt() >>> 16;
                if (result[1] == 0 && width > 0) {
                    result[1] = width;
                    result[2] = height;
                }
                body -= (v1 ? 32 : 20) + 64;
            }
            skip(in, body);
            length -= size;
        }
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    void start() {
        if (!prepared || playing) {
            return;
        }
        //播完后再开始则从头播放
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completionTask);
        }
    }

    /** 停止后须重新 prepareAsync 才能播放 */
    void stop() {
        pause();
        prepared = false;
    }

    boolean isPlaying() {
        return playing;
    }

    /** 当前播放位置（毫秒） */
    long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long current = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(current, duration) : current;
    }

    /** 跳到 msec 毫秒处，跳转前后各回调一次缓冲开始 / 结束 */
    void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        final long target = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        postInfo(MEDIA_INFO_BUFFERING_START);
        handler.post(new Runnable() {
            @Override
            public void run() {
                position = target;
                startedAt = SystemClock.uptimeMillis();
                handler.removeCallbacks(completionTask);
                if (playing) {
                    scheduleCompletion();
                }
            }
        });
        postInfo(MEDIA_INFO_BUFFERING_END);
    }

    private void postInfo(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onInfoListener != null) {
                    onInfoListener.onInfo(KSYMediaPlayer.this, what, 0);
                }
            }
        });
    }

    //时长未知（直播）时一直播放，直到 stop / release
    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0) {
            handler.postDelayed(completionTask, duration - position);
        }
    }

    void release() {
        released = true;
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onCompletionListener = null;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }
}
