/*
 * Plays a course video from the VideoURL extra in a texture view owned by the LivePlayer
 * singleton, and lets the viewer drag and pinch-zoom the picture. On create, if the singleton has
 * no view yet, startPlay creates and configures one, attaches it to this layout and prepares the
 * source asynchronously; otherwise resumeToPlay moves the existing view here. A loading animation
 * shows from the start until onPrepared begins playback, and again while buffering. The touch
 * listener keeps drag and pinch state in the fields below across events. On a player error the
 * singleton is destroyed and the screen closes.
 */
package com.ralrono.zhibo.activity.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYHardwareDecodeWhiteList;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.model.LivePlayer;
import com.ralrono.zhibo.common.ZBDialog;

import java.io.IOException;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 观众视频直播播放界面
 *
 * @see KSYMediaPlayer
 */
public class PlayerActivity extends Activity {

    /**
     * Source handed to setDataSource in startPlay, read from the intent extras in onCreate.
     */
    private String videoUrl;
    
    @ViewInject(R.id.page_title)
    private TextView pageTitle;

    @ViewInject(R.id.menu_back)
    private ImageView menuBackView;

    @ViewInject(R.id.iv_loading)
    private ImageView progressView;          //loading播放动画

    @ViewInject(R.id.live_video)
    private RelativeLayout videoLayout;

    /**
     * Application context passed to LivePlayer.init and used for the error toast.
     */
    private Context appContent;

    /******************************触摸屏操作相关********************************/
    private float lastMoveX = -1;
    /**
     * A value of -1 marks that no single-finger drag is in progress; the next move then starts
     * from its own point, so its first delta is zero.
     */
    private float lastMoveY = -1;
    private float movedDeltaX;
    private float movedDeltaY;
    /**
     * Ratio of the current finger span to the previous one; a span growing from 100 to 110 pixels
     * gives 1.1, which is multiplied into the view's scale.
     */
    private float deltaRatio;           //缩放比例
    private float totalRatio;
    private double lastSpan;
    /**
     * Midpoint of the two fingers, fixed when the second finger goes down and used as the zoom
     * center for the whole pinch.
     */
    private float centerPointX;         //中心点坐标
    private float centerPointY;         //中心点坐标
    /**
     * Set false on first touch, and true once a drag passes the threshold or a second finger
     * lands.
     */
    private Boolean mTouching;          //缩放操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_vertical);
        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("VideoURL");

        // Injection runs after setContentView so the ViewInject fields resolve against the
        // inflated layout.
        x.view().inject(this);
        appContent = this.getApplicationContext();

        initView();
    }

    /**
     * 退出播放界面
     */
    @Event(value = {R.id.menu_back})
    private void onViewClicked(View view) {
        if (view.getId() == R.id.menu_back) {
            finish();
        }
    }

    /**
     * 初始化界面并开始或恢复播放
     */
    private void initView() {
        pageTitle.setText("课程播放");
        ZBDialog.init(progressView);

        // A non-null view means a player from an earlier screen is still alive, so its view is
        // reattached instead of creating a new player.
        if (LivePlayer.getInstance().getKSYTextureView() == null) {
            startPlay();
        } else {
            resumeToPlay();
        }
    }

    /**
     * 开始处理播放动画及相关操作
     */
    private void startPlay() {
        ZBDialog.show();
        LivePlayer.getInstance().init(appContent);

        videoLayout.addView(LivePlayer.getInstance().getKSYTextureView());

        // Only a new view gets all these listeners; on the resume path only the touch listener is
        // rebound.
        LivePlayer.getInstance().getKSYTextureView().setOnTouchListener(mTouchListener);
        LivePlayer.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener);
        LivePlayer.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener);
        LivePlayer.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener);
        LivePlayer.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener);

        // 设置播放音量
        LivePlayer.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);

        //设置最大缓冲时间
        LivePlayer.getInstance().getKSYTextureView().setBufferTimeMax(2.0f);

        //缓冲区大小设置
        LivePlayer.getInstance().getKSYTextureView().setBufferSize(15);
        LivePlayer.getInstance().getKSYTextureView().setTimeout(5, 30);
        // Auto decode mode is requested only when the whitelist reports this status and the device
        // can hardware-decode H.264 or H.265; otherwise the default mode is kept.
        if (KSYHardwareDecodeWhiteList.getInstance().getCurrentStatus() == 12) {
            if (KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH264()
                    || KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH265()) {
                LivePlayer.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            }
        }

        // prepareAsync returns at once and playback begins in mOnPreparedListener; if setting the
        // source fails, the loading animation is hidden and nothing plays.
        try {
            LivePlayer.getInstance().getKSYTextureView().setDataSource(videoUrl);
            LivePlayer.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            ZBDialog.dismiss();
        }
    }

    /**
     * Reattaches the singleton's existing view without preparing the source again; addView throws
     * if the view still has a parent, which is why it is removed first.
     */
    private void resumeToPlay () {
        //播放器视图还挂在上一个播放界面的布局上时，先从那里取下
        if (LivePlayer.getInstance().getKSYTextureView().getParent() != null) {
            ((ViewGroup) LivePlayer.getInstance().getKSYTextureView().getParent()).removeView(LivePlayer.getInstance().getKSYTextureView());
        }
        videoLayout.addView(LivePlayer.getInstance().getKSYTextureView());
        LivePlayer.getInstance().getKSYTextureView().setVisibility(View.VISIBLE);

        //恢复已有播放器的显示
        LivePlayer.getInstance().getKSYTextureView().setComeBackFromShare(true);
        LivePlayer.getInstance().getKSYTextureView().setOnTouchListener(mTouchListener);

    }

    /**
     * 播放滑动手势操作
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KSYTextureView view = LivePlayer.getInstance().getKSYTextureView();
            switch (event.getActionMasked()) {
                //第一个点按下
                case MotionEvent.ACTION_DOWN:
                    mTouching = false;
                    break;
                //单点触摸移动操作
                case MotionEvent.ACTION_MOVE:
                    // One finger drags the video; two fingers zoom it.
                    if (event.getPointerCount() == 1) {
                        float x = event.getX();
                        float y = event.getY();
                        if (lastMoveX == -1 && lastMoveX == -1) {
                            lastMoveX = x;
                            lastMoveY = y;
                        }
                        // Delta since the last move event; going from (100,200) to (108,201) gives
                        // (8,1), and since 8 exceeds 5 the video moves by that amount.
                        movedDeltaX = x - lastMoveX;
                        movedDeltaY = y - lastMoveY;

                        // Moves of 5 pixels or less on both axes do not move the video but still
                        // update the last point below, so a slow drag made of such small steps
                        // never moves it.
                        if (Math.abs(movedDeltaX) > 5 || Math.abs(movedDeltaY) > 5) {
                            if (view != null) {
                                view.moveVideo(movedDeltaX, movedDeltaY);
                            }
                            mTouching = true;
                        }

                        lastMoveX = x;
                        lastMoveY = y;
                    } else if (event.getPointerCount() == 2) {//双指滑动事件
                        double span = getCurrentSpan(event);
                        // Spans of 5 pixels or less are skipped; lastSpan was set on
                        // ACTION_POINTER_DOWN before the first two-finger move.
                        if (span > 5) {
                            deltaRatio = (float) (span / lastSpan);
                            if (view != null) {
                                // The new scale is the view's current scale times the step ratio,
                                // so zoom compounds across move events.
                                totalRatio = view.getVideoScaleRatio() * deltaRatio;
                                view.setVideoScaleRatio(totalRatio, centerPointX, centerPointY);
                            }
                            lastSpan = span;
                        }
                    }
                    break;
                //抬起非最后剩余的一个点
                case MotionEvent.ACTION_POINTER_UP:
                    // The pointer count still includes the finger being lifted, so 2 means one
                    // finger remains; resetting the last point keeps that finger's next move from
                    // jumping by the distance to the old point.
                    if (event.getPointerCount() == 2) {
                        lastMoveX = -1;
                        lastMoveY = -1;
                    }
                    break;
                //其他点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    mTouching = true;
                    // Only the second finger sets the pinch baseline and center; a third finger
                    // leaves them as they are.
                    if (event.getPointerCount() == 2) {
                        lastSpan = getCurrentSpan(event);
                        centerPointX = getFocusX(event);
                        centerPointY = getFocusY(event);
                    }
                    break;
                //最后一个点抬起
                case MotionEvent.ACTION_UP:
                    lastMoveX = -1;
                    lastMoveY = -1;
                    if (mTouching == false) {

                    }
                    break;
            }
            // Returning true claims the whole gesture, so the later move and up events keep
            // arriving here.
            return true;
        }
    };

    /**
     * Straight-line distance between the first two pointers, for example 50 for (0,0) and (30,40);
     * callers use it only when two pointers are down.
     */
    private double getCurrentSpan(MotionEvent event) {
        float dx = Math.abs(event.getX(0) - event.getX(1));
        float dy = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private float getFocusX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2;
    }

    private float getFocusY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * 播放事件监听
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            //设置显示缩放模式并开始播放
            LivePlayer.getInstance().getKSYTextureView().setVideoScalingMode(2);
            LivePlayer.getInstance().getKSYTextureView().start();
            ZBDialog.dismiss();
        }
    };

    /**
     * 播放错误
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        // Shows the error code, releases the shared player through videoPlayEnd, then closes the
        // screen.
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            //进行提示，并退出
            String info = "播放器遇到错误，播放已退出，错误码:" + what;
            Toast.makeText(appContent, info, Toast.LENGTH_SHORT).show();
            videoPlayEnd();
            finish();
            return false;
        }
    };

    /**
     * 媒体数据的一些标记事件，如缓冲区的开始与结束
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        // Only buffering start and end are handled, toggling the loading animation; other info
        // codes are ignored.
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                //开始缓冲，显示loading
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    ZBDialog.show();
                    break;
                //缓冲结束，停止loading
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    ZBDialog.dismiss();
                    break;
            }
            return false;
        }
    };

    /**
     * 播放完成
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {

        }
    };

    /**
     * Destroys the singleton only when it has a view, so calling this before any player was
     * started does nothing.
     */
    private void videoPlayEnd() {
        if (LivePlayer.getInstance().getKSYTextureView() != null) {
            LivePlayer.getInstance().destroy();
        }
    }
}
