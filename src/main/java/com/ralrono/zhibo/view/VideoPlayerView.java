/*
 * Wraps the shared KSY video view from VideoPlayer.getInstance() in a player panel with play,
 * pause, seek bar, full-screen toggle and elapsed and total time labels. A play click either
 * builds a fresh player through startPlay(true), which attaches the view, registers the listeners
 * and calls prepareAsync, or resumes through startPlay(false). onPrepared then reads the duration
 * into timeSpan, starts the progress timer and begins playback. The timer runs on its own thread
 * and passes each position to the main-thread handler, which updates the label and the seek bar.
 * Completion and errors go through videoPlayEnd and pause goes through videoPause; both cancel the
 * timer.
 */
package com.ralrono.zhibo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYHardwareDecodeWhiteList;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.model.VideoPlayer;
import com.ralrono.zhibo.common.DateUtil;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.ZBDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerView extends RelativeLayout{

    //播放器容器
    private RelativeLayout videoLayout;
    //视频加载视图
    private ImageView loadingView;
    //播放按钮视图
    private ImageView playView;
    //菜单容器
    private RelativeLayout menuContainer;
    //暂停按钮视图
    private ImageView pauseView;
    //播放进度条视图
    private SeekBar playProgress;
    //屏幕切换按钮视图
    private ImageView fullScreenView;
    //已播放时间视图
    private TextView finishedTimeView;
    //总时长视图
    private TextView totalTimeView;

    //视频的播放地址
    private String videoUrl;
    //控件上下文
    private Context context;
    //播放进度记时器
    private Timer timer;
    //计时器任务
    private TimerTask timerTask;
    //视频时长
    private Long timeSpan = 0L;
    //当前播放进度（秒）
    private Integer timeProgress = 0;
    //屏幕是全屏还是半屏状态
    private Boolean fullScreenState = false;
    //视频是否是竖屏
    private Boolean isVideoVerticel = true;
    //初始视频宽度
    private int initVideoWidth = 0;
    //初始视频高度
    private int initVideoHeight = 0;
    //当前日期
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    //播放事件处理监听
    private VideoPlayerViewListener videoPlayerViewListener;

    //播放器准备完成监听
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        // Runs once prepareAsync from startPlay(true) has finished loading, and is the point where
        // playback actually begins.
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            //开始播放视频，并将预缓冲的视频界面显示出来
            Long timeSpan = iMediaPlayer.getDuration();
            // The local variable shadows the field, so the field has to be set explicitly; the
            // seek bar, startTime and the play-click end check all read the field in milliseconds.
            VideoPlayerView.this.timeSpan = timeSpan;
            totalTimeView.setText(DateUtil.calNormalTimeString(timeSpan));
            // The timer is started before start() so that its seek bar maximum is already based on
            // the new duration.
            startTime(true);
            //记录控件的初始尺寸
            initVideoHeight = getLayoutParams().height;
            // The sizes are read as they are at prepare time and restored when leaving full
            // screen; they can be layout constants such as MATCH_PARENT rather than pixels, and
            // are written back unchanged.
            initVideoWidth = getLayoutParams().width;
            // A frame wider than it is tall counts as landscape, and fullScreen then rotates it to
            // fill a portrait screen.
            if (iMediaPlayer.getVideoWidth() > iMediaPlayer.getVideoHeight()){
                isVideoVerticel = false;
            }
            LayoutParams ksLayoutParam = ((LayoutParams)VideoPlayer.getInstance().getKsVideoView().getLayoutParams());
            // -1 is RelativeLayout.TRUE, so the video is centred inside videoLayout.
            ksLayoutParam.addRule(CENTER_IN_PARENT, -1);
            VideoPlayer.getInstance().getKsVideoView().setLayoutParams(ksLayoutParam);
            VideoPlayer.getInstance().getKsVideoView().setVideoScalingMode(1);
            VideoPlayer.getInstance().getKsVideoView().start();
            //关闭等待状态窗口
            ZBDialog.dismiss();
        }
    };
    //播放器异常处理
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Only the what code is shown to the user; extra is ignored.
            Toast.makeText(context,"播放器遇到错误，播放已退出，错误码:" + what,Toast.LENGTH_SHORT).show();
            videoPlayEnd();
            return false;
        }
    };

    //播放器缓冲处理回调
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
            // Buffering pauses show the shared loading indicator and hide it again when buffering
            // ends; other info codes are ignored.
            switch (what){
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
                {
                    ZBDialog.show();
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                {
                    ZBDialog.dismiss();
                }
            }
            return false;
        }
    };

    //播放完成处理回调
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // A finished video is handled the same way as an error: the player is stopped and the
            // play button comes back.
            videoPlayEnd();
        }
    };

    //字幕回调
    private IMediaPlayer.OnTimedTextListener mOnTimeTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer iMediaPlayer, String s) {
            Log.i("---OOOO", s);
        }
    };

    /**
     * Both constructors inflate the layout and wire up the controls immediately, so the child
     * views exist before any setter is called.
     */
    public VideoPlayerView(Context context) {
        super(context);
        initPlayer(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    /**
     * Replaces the application context stored by initPlayer; this context is later used for
     * toasts, screen sizes and VideoPlayer.init in startPlay.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Only stored here; the URL is read as the data source on the next startPlay(true).
     */
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
    }

    public void setVideoPlayerViewListener(VideoPlayerViewListener videoPlayerViewListener){
        this.videoPlayerViewListener = videoPlayerViewListener;
    }

    public String getVideoUrl(){
        return videoUrl;
    }

    /**初始化界面**/
    public void initPlayer(final Context context){
        /**初始化XML**/
        this.context = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.layout_view_player,this);
        videoLayout = findViewById(R.id.player_view);
        loadingView = findViewById(R.id.loading_view);
        playView = findViewById(R.id.play_button);
        menuContainer = findViewById(R.id.menu_container);
        pauseView = findViewById(R.id.player_pause);
        playProgress = findViewById(R.id.player_progress);
        fullScreenView = findViewById(R.id.player_full_screen);
        finishedTimeView = findViewById(R.id.player_finished_time);
        totalTimeView = findViewById(R.id.player_total_time);

        /**初始化基本事件**/
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the session member value is "0", playback requires a URL and otherwise a
                // member request message is shown; any other value plays without checking the URL.
                if ("0".equals(Session.getInstance().getUserMember())){
                    if (getVideoUrl() != null){
                        // The view is created on demand so that its current position can be read
                        // below.
                        if (VideoPlayer.getInstance().getKsVideoView() == null) VideoPlayer.getInstance().init(context);
                        long playPos = VideoPlayer.getInstance().getKsVideoView().getCurrentPosition();
                        // Position 0 (never started) or a position equal to the duration
                        // (finished) triggers a full rebuild; any other position resumes. For
                        // example, 42000 of 120000 ms resumes at 42000.
                        if (playPos == 0 || Long.valueOf(playPos).equals(timeSpan)) {
                            startPlay(true);
                        }else {
                            startPlay(false);
                        }
                    }else {
                        String wording = getResources().getString(R.string.member_open_request);
                        Toast.makeText(context, wording, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (VideoPlayer.getInstance().getKsVideoView() == null) VideoPlayer.getInstance().init(context);
                    long playPos = VideoPlayer.getInstance().getKsVideoView().getCurrentPosition();
                    if (playPos == 0 || Long.valueOf(playPos).equals(timeSpan)) {
                        startPlay(true);
                    }else {
                        startPlay(false);
                    }
                }
            }
        });
        pauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPause();
            }
        });
        fullScreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first because fullScreen reads fullScreenState to choose
                // the direction.
                fullScreenState = !fullScreenState;
                fullScreen();
            }
        });
        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Bar progress is in seconds and timeSpan in milliseconds, and multiplying first
                // keeps precision. For example, progress 30 of max 120 with 120000 ms seeks to
                // 30000 ms. A bar of maximum 0 (a live stream or a clip under one second), or one
                // released before any player exists, has nothing to seek.
                if (seekBar.getMax() == 0 || VideoPlayer.getInstance().getKsVideoView() == null) return;
                long playProgress = seekBar.getProgress() * timeSpan / seekBar.getMax();
                VideoPlayer.getInstance().getKsVideoView().seekTo(playProgress);
            }
        });

        //初始化等待状态事件
        ZBDialog.init(loadingView);
    }

    //页面相关效果控制
    private void showLoading(Boolean state){
        // The loading indicator and the play button are shown alternately: true hides the button,
        // false shows it.
        if (state){
            ZBDialog.show();
            playView.setVisibility(View.GONE);
        }else {
            ZBDialog.dismiss();
            playView.setVisibility(View.VISIBLE);
        }
    }

    //销毁播放器相关数据
    public void destroyPlayer(){
        // Releases the shared player, then stops the progress timer and clears it so that nothing
        // posts positions afterwards.
        VideoPlayer.getInstance().destroy();
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    //初始化及暂停用法
    public void startPlay(Boolean initState) {
        // Resume path: this assumes the KSY view already exists and starts a new timer without
        // resetting timeProgress.
        if (!initState){//暂停用法
            VideoPlayer.getInstance().getKsVideoView().start();
            startTime(false);
            playView.setVisibility(View.GONE);
        }else {//初始创建用法
            // Any previous view is stopped and removed so that only the one from the following
            // init is attached to videoLayout.
            if (VideoPlayer.getInstance().getKsVideoView() != null){
                VideoPlayer.getInstance().getKsVideoView().stop();
                videoLayout.removeAllViews();
            }
            // The play button stays hidden from here on and reappears only through videoPlayEnd,
            // videoPause or the IOException branch.
            showLoading(true);
            //初始化KSY播放器控件
            VideoPlayer.getInstance().init(context);
            videoLayout.addView(VideoPlayer.getInstance().getKsVideoView());
            //注册播放器准备完成监听事件
            VideoPlayer.getInstance().getKsVideoView().setOnPreparedListener(mOnPreparedListener);
            //注册播放器结束回调事件
            VideoPlayer.getInstance().getKsVideoView().setOnCompletionListener(mOnCompletionListener);
            //注册播放器出错回调事件
            VideoPlayer.getInstance().getKsVideoView().setOnErrorListener(mOnErrorListener);
            //注册播放器缓冲状态回调事件
            VideoPlayer.getInstance().getKsVideoView().setOnInfoListener(mOnInfoListener);
            VideoPlayer.getInstance().getKsVideoView().setVolume(20.0f, 10.0f);//设置音量调节参数
            VideoPlayer.getInstance().getKsVideoView().setBufferTimeMax(2.0f);//设置播放器缓冲最大的时间(s)
            VideoPlayer.getInstance().getKsVideoView().setBufferSize(15);//设置播放器最大缓冲大小
            VideoPlayer.getInstance().getKsVideoView().setTimeout(60,90);//设置播放器超时
            //设备支持硬件解码时使用自动解码模式
            if (KSYHardwareDecodeWhiteList.getInstance().getCurrentStatus() == 12
                && (KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH264() ||
                    KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH265())){
                // Without this branch the decode mode is left at the player's default.
                VideoPlayer.getInstance().getKsVideoView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            }
            //异步准备，将会加载视频
            try {
                // On IOException the stack trace is printed, and the play button replaces the
                // loading indicator.
                VideoPlayer.getInstance().getKsVideoView().setDataSource(videoUrl);
                // This returns at once; playback starts later in onPrepared, and the loading
                // indicator remains until then.
                VideoPlayer.getInstance().getKsVideoView().prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                showLoading(false);
            }
        }
    }

    //播放结束时的处理函数
    private void videoPlayEnd(){
        if (VideoPlayer.getInstance().getKsVideoView() != null){
            // The elapsed label and the seek bar are both set to their end values, so the panel
            // shows a finished video even if the last timer tick came earlier.
            finishedTimeView.setText(totalTimeView.getText());
            VideoPlayer.getInstance().getKsVideoView().stop();
            playProgress.setProgress(playProgress.getMax());
            showLoading(false);
            if (timer != null){
                timer.cancel();
                timer = null;
            }
            if (timerTask != null){
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    //视频暂停
    private void videoPause(){
        // This acts only while the video is playing. timer and timerTask are used without null
        // checks; both are set by startTime, which runs next to each start() call in this class.
        if (VideoPlayer.getInstance().getKsVideoView() != null && VideoPlayer.getInstance().getKsVideoView().isPlaying()) {
            VideoPlayer.getInstance().getKsVideoView().pause();
            showLoading(false);
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
            //通知页面层暂停事件
            if (videoPlayerViewListener != null){
                // The page is notified only after the pause has taken effect.
                videoPlayerViewListener.onPauseClicked(this);
            }
        }
    }

    /**
     * The listener is notified before any resizing. Full screen sizes both this panel and the
     * video view to the screen in pixels, and the normal view restores the sizes recorded in
     * onPrepared, so it depends on a prepare having happened and on the KSY view existing.
     */
    private void fullScreen(){
        //通知页面层事件
        if (videoPlayerViewListener != null){
            videoPlayerViewListener.onFullScreenClicked(this,fullScreenState);
        }
        //调整播放器层的大小
        LayoutParams playerLayoutParams = (LayoutParams)getLayoutParams();
        LayoutParams videoLayoutParams = (LayoutParams)VideoPlayer.getInstance().getKsVideoView().getLayoutParams();

        //实现主要切换效果
        if (fullScreenState){
            playerLayoutParams.height = ScreenUtil.getScreenHeightPix(context);
            playerLayoutParams.width = ScreenUtil.getScreenWidthPix(context);
            videoLayoutParams.height = ScreenUtil.getScreenHeightPix(context);
            videoLayoutParams.width = ScreenUtil.getScreenWidthPix(context);
            //需要判断横竖屏
            if (!isVideoVerticel){
                // A landscape video is rotated 90 degrees to fill the portrait screen, while the
                // play button and the menu are turned back by -90 degrees. For example, on a
                // 1080-pixel-wide screen the menu moves 1080/2-40 = 500 pixels along x and half
                // the screen height up.
                VideoPlayer.getInstance().getKsVideoView().setRotation(90);
                playView.setRotation(-90);
                menuContainer.setTranslationX(playerLayoutParams.width / 2 - 40);
                menuContainer.setTranslationY(-playerLayoutParams.height /2 );
                menuContainer.setRotation(-90);
            }
        }else {
            playerLayoutParams.height = initVideoHeight;
            playerLayoutParams.width = initVideoWidth;
            videoLayoutParams.height = initVideoHeight;
            videoLayoutParams.width = initVideoWidth;
            //需要判断横竖屏
            if (!isVideoVerticel){
                // Undoes each rotation and translation applied on entering full screen, but only
                // for landscape videos, matching the branch above.
                VideoPlayer.getInstance().getKsVideoView().setRotation(0);
                playView.setRotation(0);
                menuContainer.setTranslationX(0);
                menuContainer.setTranslationY(0);
                menuContainer.setRotation(0);
            }
        }

        setLayoutParams(playerLayoutParams);
        VideoPlayer.getInstance().getKsVideoView().setLayoutParams(videoLayoutParams);
    }

    //设置播放等待状态进度记时器
    private void startTime(Boolean isReset){
        if (isReset){
            timeProgress = 0;
        }

        // The bar counts whole seconds, using integer division: 125400 ms gives a maximum of 125.
        playProgress.setMax((int) (timeSpan/1000));
        //设置计时器
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (VideoPlayer.getInstance().getKsVideoView() != null
                    && VideoPlayer.getInstance().getKsVideoView().isPlaying()){
                    long playPos = VideoPlayer.getInstance().getKsVideoView().getCurrentPosition();
                    // The timer thread must not touch views, so the position is boxed into a
                    // message for the main-thread handler; 17 only has to match the check in
                    // handleMessage.
                    Message msg = new Message();
                    msg.obj = playPos;
                    msg.what = 17;
                    handler.sendMessage(msg);
                }
            }
        };
        // The first tick fires immediately, then once per second; ticks while paused or stopped
        // send nothing.
        timer.schedule(timerTask,0,1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, which is
     * the main thread for an inflated view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17){
                Long playPos = (Long)msg.obj;
                finishedTimeView.setText(DateUtil.calNormalTimeString(playPos));
                // Stored in seconds to match the bar maximum: 42750 ms becomes 42.
                timeProgress = (int)(playPos/1000);
                playProgress.setProgress(timeProgress);
            }
        }
    };
}
