/*
 * Plays a live stream whose URL comes from the launching intent, shows it inside the shared
 * LivePlayer texture view, and overlays a chat list fed by a socket PushClient while the user can
 * drag and pinch-zoom the video. onCreate reads the extras, injects the views and calls initUI,
 * which either starts a new player or reattaches the existing one, sizes the layout, wires the
 * send box and opens the chat connection on a background thread. Socket callbacks run off the main
 * thread and reach the UI only by posting MsgRunnable or OnlineSetRunnable to msgHandler. The back
 * key, the close button, playback completion and playback errors all end in stopPlay, which stops
 * the socket, destroys the shared player and finishes the activity.
 */
package com.ralrono.zhibo.activity.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYHardwareDecodeWhiteList;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.model.LivePlayer;
import com.ralrono.zhibo.adapter.ZbTalkListAdapter;
import com.ralrono.zhibo.bean.ZbTalkInfoVO;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.MsgPushUtil;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.StringUtil;
import com.ralrono.zhibo.common.ZBDialog;
import com.ralrono.zhibo.common.socket.PushClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PullStreamActivity extends Activity {
    @ViewInject(R.id.video_player)
    private RelativeLayout videoPlayer;
    @ViewInject(R.id.user_head)
    private ImageView userHeadImageView;
    @ViewInject(R.id.user_name)
    private TextView userNameView;
    @ViewInject(R.id.income_person)
    private TextView incomePersonView;
    @ViewInject(R.id.attention_btn)
    private Button attentionBtn;
    @ViewInject(R.id.person_num)
    private TextView personNumView;
    @ViewInject(R.id.bg_scroll)
    private ScrollView bgScroll;
    @ViewInject(R.id.send_edit_text)
    private EditText sendTextEdit;
    @ViewInject(R.id.talk_list)
    private ListView talkListView;

    @ViewInject(R.id.iv_loading)
    private ImageView loadingView;

    private String videoUrl;
    private Long anchorId;
    private ZbTalkListAdapter talkAdapter;
    /**
     * Backing list shared with talkAdapter; it is appended to only in showMsg, which runs on the
     * main thread, and the adapter is notified after each add.
     */
    private List<ZbTalkInfoVO> talkInfos = new ArrayList<>();
    private Context appContext;
    private MsgPushUtil msgPushUtil; // 消息推送
    private String userId;

    private PushClient pushClient;

    /**
     * Created during field initialisation on the main thread, so its no-argument constructor binds
     * it to the main looper and every posted runnable touches views on the UI thread.
     */
    private Handler msgHandler = new Handler();
    private MsgRunnable msgRunnable = new MsgRunnable();
    /**
     * A single instance is reused: each online-count update writes onlineMsg and then posts this
     * same object.
     */
    private OnlineSetRunnable onlineSetRunnable = new OnlineSetRunnable();

    /*********************
     * 缩放
     ******************/
    private float centerPointX, centerPointY, movedDeltaX, movedDeltaY, deltaRatio, totalRatio;
    private double lastSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pull_stream);

        appContext = getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("VideoURL");
        // AnchorId falls back to 0 when absent; it identifies both the chat room and the anchor in
        // sent messages.
        anchorId = bundle.getLong("AnchorId", 0);
        userId = Session.getInstance().getUserMobile();

        // Must run before anything below, because every @ViewInject field, starting with
        // talkListView on the next line, is null until injection.
        x.view().inject(this);

        // While a finger is on the chat list, the parent ScrollView is told not to intercept so
        // the list can scroll; on ACTION_UP interception is allowed again, and returning false
        // lets the list handle the event normally.
        talkListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bgScroll.requestDisallowInterceptTouchEvent(false);
                } else {
                    bgScroll.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面被系统销毁（如旋转屏幕）时同样停止聊天连接
        if (pushClient != null) pushClient.stop();
    }

    @Override
    public void onBackPressed() {
        stopPlay();
    }

    // 初始化页面数据
    private void initUI() {
        // The loading indicator is bound before startPlay, which calls ZBDialog.show straight
        // away.
        ZBDialog.init(loadingView);

        // The LivePlayer singleton can outlive this activity; a non-null texture view means a
        // player already exists, so it is reattached rather than created again.
        if (LivePlayer.getInstance().getKSYTextureView() == null) startPlay();
        else resumeToPlay();

        // 设置头像
        x.image().bind(userHeadImageView, Session.getInstance().getUserImage());
        userNameView.setText(Session.getInstance().getNickName());

        // 布局适配
        Rect rectgle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoPlayer
                .getLayoutParams();
        // The visible display frame excludes the status bar, so the video fills the usable height,
        // for example bottom 1920 minus top 72 gives 1848 px.
        videoParams.height = (rectgle.bottom - rectgle.top);

        RelativeLayout.LayoutParams talkParams = (RelativeLayout.LayoutParams) talkListView
                .getLayoutParams();
        // Places the chat list's top 330 dp above the bottom of the visible frame; at 3x density
        // that is 1848 − 990 = 858 px of top margin.
        talkParams.setMargins(10, (rectgle.bottom - rectgle.top) - ScreenUtil.dp2px(this, 330), 10, 0);


        // 设置评论数据
        talkAdapter = new ZbTalkListAdapter(appContext, talkInfos);
        talkListView.setAdapter(talkAdapter);
        // Created before the chat thread starts, because the onLogin callback below calls
        // msgPushUtil.
        msgPushUtil = new MsgPushUtil(appContext);

        sendTextEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ENTER key-down sends; empty text returns false so the key falls through
                // to default handling, and a sent message is prefixed with the nickname and a
                // colon, as in "nick:hello", with request code 1001.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String sendText = sendTextEdit.getText().toString();
                    if (StringUtil.isNullOrEmpty(sendText)) {
                        return false;
                    }
                    msgPushUtil.sendRommMsg(Session.getInstance().getNickName() + ":" + sendText, userId, anchorId, msgPushHander, 1001);
                    sendTextEdit.setText("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling the soft input after a send hides the keyboard that was open for
                    // typing.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pushClient = new PushClient(InetAddress.getByName(Common.IM_SERVER_IP), Common.IM_SERVER_PORT, userId, "live://" + String.valueOf(anchorId));

                    pushClient.pushClientListenner = new PushClient.PushClientListenner() {
                        @Override
                        public void onReceiveMsg(String msg) {
                            ZbTalkInfoVO tmpVO = new ZbTalkInfoVO();
                            tmpVO.setDesc(msg);
                            // A fresh runnable per message means several posts queued at once each
                            // keep their own infoVO.
                            msgRunnable = new MsgRunnable();
                            msgRunnable.infoVO = tmpVO;
                            msgHandler.post(msgRunnable);
                        }

                        @Override
                        public void onLogin() {
                            // Once logged in, a join notice with the nickname is sent with request
                            // code 1002.
                            msgPushUtil.sendOnlineMsg(Session.getInstance().getNickName() + "入了聊天室", userId, anchorId, msgPushHander, 1002);
                        }

                        @Override
                        public void onlineUserReceiveMsg(String onlineMsg) {
                            onlineSetRunnable.onlineMsg = onlineMsg;
                            msgHandler.post(onlineSetRunnable);
                        }
                    };
                    // The listener is registered as an observer before the client's own thread is
                    // started below.
                    PushClient.Listener listener = pushClient.new Listener();
                    pushClient.addObserver(listener);

                    // 页面在连接建立前已关闭时不再启动
                    if (isFinishing() || isDestroyed()) return;
                    new Thread(pushClient).start();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 添加聊天信息
    private void showMsg(ZbTalkInfoVO talkInfoVO) {
        // Called only through MsgRunnable on the main thread; setSelection then scrolls the list
        // to the newest entry.
        talkInfos.add(talkInfoVO);
        talkAdapter.notifyDataSetChanged();
        talkListView.setSelection(talkInfos.size() - 1);
    }

    /**
     * 设置在线用户
     *
     * @param onlineMsg
     */
    private void showOnlineUser(String onlineMsg) {
        incomePersonView.setText(onlineMsg);
    }

    @Event(R.id.zb_close_btn)
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.zb_close_btn:
                stopPlay();
                break;
        }

    }

    private void stopPlay() {
        // 连接可能尚未在后台线程中建立
        boolean flag = pushClient != null && pushClient.stop();
        if (flag) {
            Log.d("-----停止socket：{}", flag ? "true" : "false");
        }
        // The shared player is released before finish, whichever path led here.
        LivePlayer.getInstance().destroy();
        finish();
    }

    /*******************
     * 视频播放
     **************/
    private void startPlay() {
        // The loading indicator stays up until onPrepared dismisses it or an error closes the
        // page.
        ZBDialog.show();

        LivePlayer.getInstance().init(appContext);
        videoPlayer.addView(LivePlayer.getInstance().getKSYTextureView());
        // Every listener is attached before prepareAsync below, so the prepared and error
        // callbacks cannot be missed.
        LivePlayer.getInstance().getKSYTextureView().setOnTouchListener(mTouchListener);
        LivePlayer.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener);
        LivePlayer.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener);
        LivePlayer.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener);
        LivePlayer.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener);
        // 设置音量
        LivePlayer.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);
        // 设置最大缓冲时长
        LivePlayer.getInstance().getKSYTextureView().setBufferTimeMax(2.0f);
        // 设置Buffer Size
        LivePlayer.getInstance().getKSYTextureView().setBufferSize(15);
        // 设置连接超时时长
        LivePlayer.getInstance().getKSYTextureView().setTimeout(5, 30);

        // 设置解码模式
        if (KSYHardwareDecodeWhiteList.getInstance().getCurrentStatus() == 12) {
            if (KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH264() ||
                    KSYHardwareDecodeWhiteList.getInstance().supportHardwareDecodeH265()) {
                LivePlayer.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            }
        }

        try {
            LivePlayer.getInstance().getKSYTextureView().setDataSource(videoUrl);
            // prepareAsync returns at once; playback actually begins in mOnPreparedListener.
            LivePlayer.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // 与播放错误一样提示并关闭页面
            Toast.makeText(appContext, "当前没有直播", Toast.LENGTH_SHORT).show();
            stopPlay();
        }
    }

    private void resumeToPlay() {
        // Only the touch listener is rebound here. The view keeps whatever player listeners were
        // set when it was created. A view still held by the previous screen's layout (e.g. after a
        // rotation) is taken off it first.
        if (LivePlayer.getInstance().getKSYTextureView().getParent() != null) {
            ((ViewGroup) LivePlayer.getInstance().getKSYTextureView().getParent()).removeView(LivePlayer.getInstance().getKSYTextureView());
        }
        videoPlayer.addView(LivePlayer.getInstance().getKSYTextureView());
        LivePlayer.getInstance().getKSYTextureView().setVisibility(View.VISIBLE);
        LivePlayer.getInstance().getKSYTextureView().setComeBackFromShare(true);
        LivePlayer.getInstance().getKSYTextureView().setOnTouchListener(mTouchListener);
    }

    //播放结束
    private void videoPlayEnd() {
        // Guarded so destroy is called only while a texture view still exists.
        if (LivePlayer.getInstance().getKSYTextureView() != null)
            LivePlayer.getInstance().destroy();
    }

    // 手势
    private float lastMoveX = -1;
    private float lastMoveY = -1;
    private Boolean mTouching;
    /**
     * One finger drags the video by the change since the last event, and two fingers scale it by
     * the ratio of the current finger distance to the previous one around the fixed midpoint;
     * returning true consumes every event so the view keeps getting MOVE events.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final KSYTextureView ksyTextureView = LivePlayer.getInstance().getKSYTextureView();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mTouching = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Resetting to the -1 sentinel makes the next drag start from its own first
                    // point instead of jumping from where this one ended.
                    lastMoveX = -1;
                    lastMoveY = -1;
                    mTouching.booleanValue();
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    mTouching = true;
                    if (event.getPointerCount() == 2) {
                        // Span and focus are taken once, when the second finger lands; the focus
                        // then stays fixed for the whole pinch.
                        lastSpan = getCurrentSpan(event);
                        centerPointX = getFocusX(event);
                        centerPointY = getFocusY(event);
                    }

                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    if (event.getPointerCount() == 2) {
                        // When one of two fingers lifts, the sentinel is restored so the remaining
                        // finger re-seeds its position rather than jumping by the distance between
                        // the fingers.
                        lastMoveX = -1;
                        lastMoveY = -1;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //单指移动
                    if (event.getPointerCount() == 1) {
                        // The -1 sentinel marks no previous point, so the first move only seeds
                        // lastMove and gives a delta of 0.
                        float moveX = event.getX();
                        float moveY = event.getY();
                        if (lastMoveX == -1 && lastMoveX == -1) {
                            lastMoveX = moveX;
                            lastMoveY = moveY;
                        }

                        movedDeltaX = moveX - lastMoveX;
                        movedDeltaY = moveY - lastMoveY;
                        // Moves of 5 px or less per event are ignored, e.g. last (100,200) to
                        // (108,201) gives a delta of (8,1) and calls moveVideo; lastMove is
                        // updated either way.
                        if (Math.abs(movedDeltaX) > 5 || Math.abs(movedDeltaY) > 5) {
                            if (ksyTextureView != null)
                                ksyTextureView.moveVideo(movedDeltaX, movedDeltaY);

                            mTouching = true;
                        }
                        lastMoveX = moveX;
                        lastMoveY = moveY;
                        //双指移动
                    } else if (event.getPointerCount() == 2) {
                        //缩放
                        double span = getCurrentSpan(event);
                        // Each step multiplies the current scale, e.g. lastSpan 200 and span 220
                        // give ratio 1.1, so a scale of 1.5 becomes 1.65; lastSpan then becomes
                        // 220 so the next step is relative to it.
                        if (span > 5) {
                            deltaRatio = (float) (span / lastSpan);
                            if (ksyTextureView != null) {
                                totalRatio = (ksyTextureView.getVideoScaleRatio()) * deltaRatio;
                                ksyTextureView.setVideoScaleRatio(totalRatio, centerPointX, centerPointY);
                            }

                            lastSpan = span;
                        }
                    }
                    break;
                }
            }
            return true;
        }
    };

    // 计算缩放的两个手指之间的距离
    private double getCurrentSpan(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50.
        float dx = Math.abs(event.getX(0) - event.getX(1));
        float dy = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(dx * dx + dy * dy);
    }

    // 获取x方向中心点
    private float getFocusX(MotionEvent ev) {
        // Midpoint of pointers 0 and 1 on that axis, e.g. 100 and 300 give 200.
        return (ev.getX(0) + ev.getX(1)) / 2;
    }

    // 获取y方向中心点
    private float getFocusY(MotionEvent ev) {
        return (ev.getY(0) + ev.getY(1)) / 2;
    }


    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LivePlayer.getInstance().getKSYTextureView().setVideoScalingMode(2);
            // Playback starts only here, after asynchronous preparation, and the loading indicator
            // shown in startPlay is then dismissed.
            LivePlayer.getInstance().getKSYTextureView().start();
            ZBDialog.dismiss();
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            // An error shows a "no live stream" toast, releases the player, then closes the page
            // through stopPlay.
            Toast.makeText(appContext, "当前没有直播", Toast.LENGTH_SHORT).show();
            videoPlayEnd();
            stopPlay();
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {

            switch (i) {
                // The loading indicator follows the player's buffering start and end notices while
                // playing.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    ZBDialog.show();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    ZBDialog.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    //播放完成
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // When the stream ends, the page closes the same way as on back or close.
            stopPlay();
        }
    };


    /**********
     * 线程
     *****/
    // 发送评论
    private Handler msgPushHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * A new instance for each message, so each post shows its own infoVO on the main thread.
     */
    private class MsgRunnable implements Runnable {
        /**
         * Set by the chat callback before this instance is posted.
         */
        protected ZbTalkInfoVO infoVO;

        @Override
        public void run() {
            showMsg(infoVO);
        }
    }

    /**
     * 在线人员更新
     */
    private class OnlineSetRunnable implements Runnable {
        /**
         * Overwritten by each online update before the shared instance is posted.
         */
        protected String onlineMsg;

        @Override
        public void run() {
            showOnlineUser(onlineMsg);
        }
    }
}
