// 替身：代替 KSY 推流 SDK 的 com.ksyun.media.streamer.kit.KSYStreamer（无注册源提供该 SDK）。
// 不开摄像头、不编码、不连 RTMP 服务器：记下各项设置，给预览 GLSurfaceView 装上清屏的 GLRender，
// 在主线程按调用回报状态（开预览 → 1000 摄像头就绪，切换摄像头 → 1002，开始推流 → 0 推流成功）。
// 统计数据如实为 0（没有帧被采集、编码或发送）。只含本应用调用的成员。
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    //回报的状态码，与 BaseStreamActivity 判断的数字一致
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int INFO_CAMERA_INIT_DONE = 1000;
    private static final int INFO_CAMERA_FACING_CHANGED = 1002;

    private final Context context;
    //回调都在主线程
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();

    private OnInfoListener onInfoListener;
    /**
     * Nothing in this class ever calls this listener, so the app never receives an error from
     * here. The SDK reports camera, encoder and connection failures through it.
     */
    private OnErrorListener onErrorListener;
    private GLSurfaceView preview;

    //设置项
    private String url;
    private int previewResolution;
    private int targetResolution;
    private volatile int encodeMethod;
    private int videoEncodeProfile;
    private float previewFps;
    private float targetFps;
    private int initVideoKBitrate;
    private int maxVideoKBitrate;
    private int minVideoKBitrate;
    private int audioKBitrate;
    private int rotateDegrees;
    private int cameraFacing;
    private boolean enableRepeatLastFrame;
    private boolean useDummyAudioCapture;
    //暂停期间代替摄像头的图片
    private String imageCapturePath;

    private boolean previewing = false;
    private boolean streaming = false;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    /**
     * Gives a fixed text rather than the SDK's version number.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public void setDisplayPreview(GLSurfaceView view) {
        if (preview != view) {
            view.setRenderer(glRender);
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            preview = view;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int resolution) {
        previewResolution = resolution;
    }

    public void setTargetResolution(int resolution) {
        targetResolution = resolution;
    }

    public void setEncodeMethod(int encodeMethod) {
        this.encodeMethod = encodeMethod;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public void setVideoEncodeProfile(int profile) {
        videoEncodeProfile = profile;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
        this.initVideoKBitrate = initVideoKBitrate;
        this.maxVideoKBitrate = maxVideoKBitrate;
        this.minVideoKBitrate = minVideoKBitrate;
    }

    public void setAudioKBitrate(int audioKBitrate) {
        this.audioKBitrate = audioKBitrate;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        enableRepeatLastFrame = enable;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    /** 随 Activity 恢复预览视图 */
    public void onResume() {
        if (preview != null) {
            preview.onResume();
        }
    }

    /** 随 Activity 暂停预览视图 */
    public void onPause() {
        if (preview != null) {
            preview.onPause();
        }
    }

    public void startCameraPreview() {
        previewing = true;
        if (preview != null) {
            preview.requestRender();
        }
        postInfo(INFO_CAMERA_INIT_DONE, 0);
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    /** 以 path 的图片代替摄像头画面 */
    public void startImageCapture(String path) {
        // Only the path is kept, and no image frames are produced or sent, whereas the SDK pushes
        // the image in place of camera frames.
        imageCapturePath = path;
    }

    public void stopImageCapture() {
        imageCapturePath = null;
    }

    /**
     * Only the flag is kept, and no audio is captured either way.
     */
    public void setUseDummyAudioCapture(boolean useDummy) {
        useDummyAudioCapture = useDummy;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == 1 ? 0 : 1;
        if (previewing) {
            postInfo(INFO_CAMERA_FACING_CHANGED, cameraFacing);
        }
    }

    /** 本替身的摄像头没有闪光灯，总是返回 false */
    public boolean toggleTorch(boolean open) {
        return false;
    }

    /** 没有推流地址或已在推流时返回 false */
    public boolean startStream() {
        if (TextUtils.isEmpty(url) || streaming) {
            return false;
        }
        streaming = true;
        postInfo(INFO_OPEN_STREAM_SUCCESS, 0);
        return true;
    }

    public boolean stopStream() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        return true;
    }

    public void release() {
        streaming = false;
        previewing = false;
        handler.removeCallbacksAndMessages(null);
        onInfoListener = null;
        onErrorListener = null;
    }

    private void postInfo(final int what, final int msg1) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(what, msg1, 0);
                }
            }
        });
    }

    //以下统计：没有帧被采集、编码或发送，都为 0
    public float getCurrentPreviewFps() {
        return 0f;
    }

    public String getRtmpHostIP() {
        return "";
    }

    public int getDroppedFrameCount() {
        return 0;
    }

    public int getConnectTime() {
        return 0;
    }

    public int getDnsParseTime() {
        return 0;
    }

    public int getUploadedKBytes() {
        return 0;
    }

    public long getEncodedFrames() {
        return 0;
    }

    public int getCurrentUploadKBitrate() {
        return 0;
    }
}
