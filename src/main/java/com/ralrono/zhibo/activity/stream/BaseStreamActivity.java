/*
 * Runs the anchor's side of a live broadcast: onCreate reads the push URL and anchor id from the
 * intent extras, fills a BaseStreamConfig, applies it to a KSYStreamer through config(), and
 * starts pushing and a once-a-second debug-stats timer. While paused, the streamer is switched
 * from the camera to a still image and dummy audio, and onDestroy releases it. A background thread
 * connects a PushClient chat socket. Its callbacks post MsgRunnable and OnlineRunnable to the
 * main-thread msgHandler, which append to the talk list or update the viewer count. Back and the
 * close button both open the stopStream dialog, whose confirm button stops the stream and socket
 * before finishing.
 */
package com.ralrono.zhibo.activity.stream;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.ZbTalkListAdapter;
import com.ralrono.zhibo.bean.ZbTalkInfoVO;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.DeviceUtil;
import com.ralrono.zhibo.common.MsgPushUtil;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.socket.PushClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 直播页面操作与逻辑控制
 */
public class BaseStreamActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public final static String TAG = "BaseStreamActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    protected static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;
    protected KSYStreamer mStreamer;

    /**
     * Filled in onCreate and copied onto mStreamer by config(); handleEncodeError writes
     * mEncodeMethod again later.
     */
    protected BaseStreamConfig mConfig;
    /**
     * Created once by startDebugInfoTimer and cancelled in onDestroy.
     */
    protected Timer mTimer;
    /**
     * Records the torch state last requested, so onFlashClick knows which way to toggle.
     */
    protected boolean mIsFlashOpened;
    protected boolean mIsLandscape;
    protected boolean mIsChronometerStarted;
    /**
     * Created in onCreate; reStreaming posts its delayed restart here, and onDestroy clears it so
     * that no restart runs after release.
     */
    protected Handler mMainHandler;
    private String pushStreamUrl ;
    @ViewInject(R.id.gl_surface_view)
    private GLSurfaceView mGLSurfaceView;

    @ViewInject(R.id.talk_list)
    private ListView talkListView;
    /**
     * Backing list shared with the talk adapter; only updateTalkList appends to it, and nothing
     * removes entries.
     */
    private List<ZbTalkInfoVO> talkInfos = new ArrayList<>(10);
    @ViewInject(R.id.send_edit_text)
    private EditText talkEdit;
    private Long anchorId;//主播信息

    @ViewInject(R.id.anchor_logo)
    private ImageView anchorLogo;//主播头像

    @ViewInject(R.id.income_person)
    private TextView incomePersonView;//观看人数

    @ViewInject(R.id.anchor_name)
    private TextView anchorName;//主播名字

    @ViewInject(R.id.bg_scroll)
    private ScrollView bgScroll;

    //配置直播聊天
    private ZbTalkListAdapter talkAdapter;
    private Context appContext;//上下文

    private MsgPushUtil msgPushUtil;

    private PushClient pushClient;

    /**
     * Rebuilt every second on the debug timer's thread from the streamer's statistics.
     */
    protected String mDebugInfo = "";
    protected String mSdcardPath = Environment.getExternalStorageDirectory().getPath();
    protected String mLogoPath = "file://" + mSdcardPath + "/test.png";
    /**
     * Image handed to startImageCapture in handleOnPause while the camera preview is stopped.
     */
    protected String mBgImagePath = "assets://bg.jpg";

    /**
     * Needs the injected mGLSurfaceView, so it can only run after x.view().inject.
     */
    protected void setDisplayPreview() {
        mStreamer.setDisplayPreview(mGLSurfaceView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, because requesting a window feature after
        // the content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_base_stream);

        // The starting intent must carry these extras; Bundle.getLong yields 0 when AnchorId is
        // absent.
        Bundle bundle = getIntent().getExtras();//获取设备相关数据
        pushStreamUrl = bundle.getString("PushStreamURL");//获取推流地址;
        anchorId = bundle.getLong("AnchorId");
        // Fills every @ViewInject field and binds the @Event click handler; the views used below
        // stay null until this runs.
        x.view().inject(this);
        //事件拦截
        talkListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // While a finger is down or moving on the chat list, the outer ScrollView may not
               // take over the gesture, so the list scrolls itself; lifting the finger allows
               // interception again.
               if(event.getAction()==MotionEvent.ACTION_UP){
                   bgScroll.requestDisallowInterceptTouchEvent(false);
               } else{
                   bgScroll.requestDisallowInterceptTouchEvent(true);
               }
               // Returning false leaves the event to the ListView's own scrolling and item
               // handling.
               return false;
            }
        });
        appContext = getApplicationContext();
        //加载主播头像
        if (Session.getInstance().getUserImage() != null && !"".equals(Session.getInstance().getUserImage())) {
            // A stored user image is drawn cropped to a circle; a null or empty one falls back to
            // the app logo.
            Glide.with(this).load(Session.getInstance().getUserImage()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(anchorLogo);
        } else {
            Glide.with(this).load(R.mipmap.logo).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(anchorLogo);
        }
        //加载主播名字
        anchorName.setText(Session.getInstance().getNickName());

        mMainHandler = new Handler();

        // The streamer is created before mConfig is filled so that config() can apply each setting
        // to it.
        mStreamer = new KSYStreamer(this);

        mConfig = new BaseStreamConfig();

        mConfig.pushStreamUrl = pushStreamUrl;
        // With both flags true, startStream and startDebugInfoTimer run later in this method.
        mConfig.mAutoStart= true;
        mConfig.mShowDebugInfo = true;

        //分辨率
        mConfig.mTargetResolution = 3;

        /**
         * 屏幕方向
         * 0: 横屏
         * 1: 竖屏
         */
        mConfig.mOrientation = 1;

        //采集帧率与码率
        mConfig.mFrameRate = 15.0f;
        mConfig.mVideoKBitrate = 800;
        mConfig.mAudioKBitrate = 48;

        // Only 1 or 2 is chosen here; method 3 is reached only through handleEncodeError.
        if (DeviceUtil.isHw264EncoderSupported()) {
            mConfig.mEncodeMethod = 2;//硬件编码
        } else {
            mConfig.mEncodeMethod = 1;
        }
        mConfig.mCameraFacing = 1;

        //更新配置
        config();

        //适配滤镜等级
        enableBeautyFilter();

        // config() and enableBeautyFilter have already run, so the streamer is configured before
        // startStream is called.
        if (mConfig.mAutoStart) {
            startStream();
        }

        if (mConfig.mShowDebugInfo) {
            startDebugInfoTimer();
        }

        // Sets the preview height to the visible display frame and puts the chat list's top margin
        // at that height minus ScreenUtil.dp2px(this, 330). If that call returns 990 on an 1800 px
        // frame, the margin is 810.
        Rect displayRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRect);
        RelativeLayout.LayoutParams glSurfacParams = (RelativeLayout.LayoutParams) mGLSurfaceView.getLayoutParams();
        glSurfacParams.height = displayRect.bottom - displayRect .top;

        RelativeLayout.LayoutParams talkListViewParams = (RelativeLayout.LayoutParams) talkListView.getLayoutParams();
        talkListViewParams.setMargins(10,displayRect.bottom - displayRect .top-ScreenUtil.dp2px(this, 330),10,0);
        //初始化直播配置
        talkAdapter = new ZbTalkListAdapter(this, talkInfos);
        talkListView.setAdapter(talkAdapter);
        //初始化信息推送
        msgPushUtil = new MsgPushUtil(appContext);
        //绑定键盘回车事件
        talkEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Sends only on Enter key-down, so the matching key-up does not send a second
                // time; an empty field still sends the nickname followed by a colon.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    String msg = talkEdit.getText().toString();
                    //推送信息
                    msgPushUtil.sendRommMsg(Session.getInstance().getNickName()+":"+msg,String.valueOf(anchorId),anchorId,msgPushHander,1000);
                    talkEdit.setText("");
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current visibility rather than forcing
                    // it hidden.
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

        //初始化socket
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because InetAddress.getByName may do a network lookup,
                // which Android does not allow on the main thread.
                try {
                    pushClient = new PushClient(InetAddress.getByName(Common.IM_SERVER_IP), Common.IM_SERVER_PORT, String.valueOf(anchorId), "live://" + String.valueOf(anchorId));
                    pushClient.pushClientListenner = new PushClient.PushClientListenner() {
                        @Override
                        public void onReceiveMsg(String msg) {
                            // Called on the socket thread, so it only builds the item and posts
                            // it; every received message is tagged with the anchor's id.
                            ZbTalkInfoVO vo = new ZbTalkInfoVO();
                            vo.setDesc(msg);
                            vo.setUserId(anchorId);
                            msgRunnable = new MsgRunnable(vo);
                            // msgHandler was created with the activity on the main thread, so the
                            // ListView update runs on the UI thread.
                            msgHandler.post(msgRunnable);
                        }
                        @Override
                        public void onLogin() {
                            onlineRunnable.onlineUserInfo = "我打开了聊天室";
                            msgHandler.post(onlineRunnable);
                        }
                        @Override
                        public void onlineUserReceiveMsg(String onlineMsg) {
                            onlineRunnable.onlineUserInfo = onlineMsg;
                            msgHandler.post(onlineRunnable);
                        }
                    };
                    PushClient.Listener listener = pushClient.new Listener();
                    pushClient.addObserver(listener);
                    // The client runs on its own thread; this setup thread ends after starting it,
                    // unless the activity was already closed.
                    if (isFinishing() || isDestroyed()) return;
                    new Thread(pushClient).start();
                } catch (UnknownHostException e1) {
                    // A failed lookup only prints the trace and leaves pushClient null; onDestroy
                    // and the dialog's confirm button both check for null.
                    e1.printStackTrace();
                }
            }
        }).start();

    }

    protected void config() {
        // With no URL configured, setUrl is skipped.
        if (!TextUtils.isEmpty(mConfig.pushStreamUrl)) {
            mStreamer.setUrl(mConfig.pushStreamUrl);
        }
        // Preview and output use the same resolution value.
        mStreamer.setPreviewResolution(mConfig.mTargetResolution);
        mStreamer.setTargetResolution(mConfig.mTargetResolution);
        mStreamer.setEncodeMethod(mConfig.mEncodeMethod);
        // The encode profile is set only for method 2.
        if (mConfig.mEncodeMethod == 2)
            mStreamer.setVideoEncodeProfile(1);
        // A frame rate of 0 or below skips both fps calls.
        if (mConfig.mFrameRate > 0) {
            mStreamer.setPreviewFps(mConfig.mFrameRate);
            mStreamer.setTargetFps(mConfig.mFrameRate);
        }

        int videoKBitrate = mConfig.mVideoKBitrate;//800
        // Passes three-quarters, all and one-quarter of the configured rate using integer
        // division, so 800 gives 600, 800 and 200.
        if (videoKBitrate > 0)
            mStreamer.setVideoKBitrate(videoKBitrate * 3 / 4, videoKBitrate, videoKBitrate / 4);

        if (mConfig.mAudioKBitrate > 0)
            mStreamer.setAudioKBitrate(mConfig.mAudioKBitrate);

        // Values other than 0 and 1 change neither the requested orientation nor mIsLandscape;
        // landscape also rotates the stream 90 degrees.
        if (mConfig.mOrientation == 0) {
            mIsLandscape = true;
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mStreamer.setRotateDegrees(90);
        } else if (mConfig.mOrientation == 1) {
            mIsLandscape = false;
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mStreamer.setRotateDegrees(0);
        }
        mStreamer.setCameraFacing(mConfig.mCameraFacing);

        // This call needs the injected surface view, so config must run after x.view().inject.
        setDisplayPreview();

        // Both listener fields are initialised when the instance is built, before onCreate, so
        // they are non-null here.
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);

        mStreamer.setEnableRepeatLastFrame(false);
    }

    /**
     * Reverses handleOnPause: stops the still-image feed, restarts the camera preview only if the
     * permissions allow, and returns to real audio.
     */
    protected void handleOnResume() {
        mStreamer.onResume();
        mStreamer.stopImageCapture();
        startCameraPreviewWithPermCheck();
        mStreamer.setUseDummyAudioCapture(false);
    }

    /**
     * No stopStream call is made here; while paused, the streamer is moved to the image at
     * mBgImagePath and to dummy audio.
     */
    protected void handleOnPause() {
        //摄像头操作
        mStreamer.onPause();

        //停止摄像头预览
        mStreamer.stopCameraPreview();

        //采集图片
        mStreamer.startImageCapture(mBgImagePath);

        //使用虚拟音频采集
        mStreamer.setUseDummyAudioCapture(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handleOnPause();
    }

    @Override
    protected void onDestroy() {
        // Pending restarts posted by reStreaming are removed so none runs on the released
        // streamer.
        super.onDestroy();
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        //未经确认按钮退出时也停止聊天连接
        if (pushClient != null)
            pushClient.stop();

        // Cancelling the timer stops further updateDebugInfo runs before the streamer is released.
        if (mTimer != null)
            mTimer.cancel();
        mStreamer.release();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so Back only opens the exit dialog, and the activity finishes only
        // from its confirm button.
        stopStream();
    }

    /**
     * 关闭按钮事件监听
     */
    @Event(value = {R.id.zb_close_btn})
    private void onViewClicked(View view) {
        // Bound to the close button by the x.view().inject call in onCreate.
        switch (view.getId()) {
            case R.id.zb_close_btn:
                stopStream();
                break;
            default:
                break;
        }
    }

    protected void startStream() {
        mStreamer.startStream();
    }

    protected void stopStream() {
        // Only asks the user; nothing stops until the positive button is pressed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("提示");
        builder.setMessage("你确定要退出当前直播吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm stops pushing and the chat socket, then finish leads to onDestroy, which
                // calls pushClient.stop again and releases the streamer.
                mStreamer.stopStream();

                if (pushClient != null) {
                    boolean result = pushClient.stop();
                    if(result){
                        // Logged only when stop returns true.
                        Log.d("-----停止socket：{}",result?"true":"false");
                    }
                }
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    /**
     * Both listeners only forward to the protected onStreamerInfo and onStreamerError, which a
     * subclass can override.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            onStreamerInfo(what, msg1, msg2);
        }
    };

    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            onStreamerError(what, msg1, msg2);
        }
    };

    /**
     * 更新信息数据
     */
    private void updateTalkList(ZbTalkInfoVO vo) {
        // Must run on the main thread because it changes the adapter's data. Selecting the last
        // index scrolls to the newest entry: with 5 messages it selects position 4.
        talkInfos.add(vo);
        talkAdapter.notifyDataSetChanged();
        //设置ListView显示在底部,显示最新a消息
        talkListView.setSelection(talkInfos.size() - 1);
    }

    //设置滤镜等级
    protected void enableBeautyFilter() {
        // The error listener is set before the filter, so if the device cannot run filter 26 it
        // shows a toast and switches to filter 0.
        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int errno) {
                Toast.makeText(BaseStreamActivity.this, "当前机型不支持该滤镜", Toast.LENGTH_SHORT).show();
                mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 0);
            }
        });
        mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 26);
    }

    private void startDebugInfoTimer() {
        // The null check keeps a second call from starting another timer.
        if (mTimer == null) {
            mTimer = new Timer();
            // The first run comes after 1000 ms and then every 1000 ms, on the Timer's own thread
            // rather than the UI thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateDebugInfo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * 更新debug信息
     */
    private void updateDebugInfo() {
        // Returns early if no streamer exists.
        if (mStreamer == null)
            return;

        String encodeMethod;
        // Method 2 is labelled HW and method 3 SW; every other value, including 1, is shown as
        // SW1.
        switch (mStreamer.getVideoEncodeMethod()) {
            case 2:
                encodeMethod = "HW";
                break;
            case 3:
                encodeMethod = "SW";
                break;
            default:
                encodeMethod = "SW1";
                break;
        }

        // Locale.getDefault only affects number formatting here, such as the decimal separator in
        // PreviewFps.
        mDebugInfo = String.format(Locale.getDefault(),
                " EncodeMethod=%s PreviewFps=%.2f \n" +
                        " RtmpHostIP()=%s DroppedFrameCount()=%d \n" +
                        " ConnectTime()=%dms DnsParseTime()=%dms \n" +
                        " UploadedKB()=%d EncodedFrames()=%d \n" +
                        " CurrentKBitrate=%d Version()=%s",
                encodeMethod,
                mStreamer.getCurrentPreviewFps(),
                mStreamer.getRtmpHostIP(),
                mStreamer.getDroppedFrameCount(),
                mStreamer.getConnectTime(),
                mStreamer.getDnsParseTime(),
                mStreamer.getUploadedKBytes(),
                mStreamer.getEncodedFrames(),
                mStreamer.getCurrentUploadKBitrate(),
                KSYStreamer.getVersion());
    }

    //切换前后置
    protected void onSwitchCamera() {
        mStreamer.switchCamera();
    }

    //打开闪光灯
    protected void onFlashClick() {
        // The flag records what was last requested; it is not read back from the camera.
        if (mIsFlashOpened) {
            mStreamer.toggleTorch(false);
            mIsFlashOpened = false;
        } else {
            mStreamer.toggleTorch(true);
            mIsFlashOpened = true;
        }
    }

    protected void onStreamerInfo(int what, int msg1, int msg2) {
        Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
        // Code 3001 also shows a toast. For codes 3002 and 3003, msg1 is divided by 1000 for the
        // log, so 800000 logs as 800.
        switch (what) {
            case 0:
                Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                break;
            case 3001:
                Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                Toast.makeText(this, "Network not good!", Toast.LENGTH_SHORT).show();
                break;
            case 3002:
                Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            case 1000:
                Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 1002:
                Log.d(TAG, "KSY_STREAMER_CAMERA_FACING_CHANGED");
                break;
            default:
                break;
        }
    }

    protected void onStreamerError(int what, int msg1, int msg2) {
        Log.e(TAG, "streaming error: what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
        // Codes -2007, -2006, -2002 and -2001 only stop the camera preview, and -2005 and -2003
        // are only logged. Codes -1004 and -1003 change the encoder first and then reach
        // reStreaming, as every other code does.
        switch (what) {
            case -2007:
            case -2006:
            case -2002:
            case -2001:
                mStreamer.stopCameraPreview();
                break;
            case -2005:
            case -2003:
                break;
            case -1004:
            case -1003:
                handleEncodeError();
                //切换编码方式后继续重新推流
            default:
                reStreaming(what);
                break;
        }
    }

    /**
     * The streamer stops pushing at once; startStream is posted 3000 ms later on mMainHandler.
     */
    protected void reStreaming(int what) {
        mStreamer.stopStream();
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startStream();
            }
        }, 3000);
    }

    protected void handleEncodeError() {
        // For method 2 with a supported hardware encoder, the streamer moves to 1; without one it
        // moves to 3. Method 3 moves to 1, and method 1 is left unchanged, so a later -1003 or
        // -1004 simply restarts with method 1.
        int curEncodeMethod = mStreamer.getVideoEncodeMethod();
        if (curEncodeMethod == 2) {
            mConfig.mEncodeMethod = 2;

            if (DeviceUtil.isHw264EncoderSupported()) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (curEncodeMethod == 3) {
            mStreamer.setEncodeMethod(1);
            Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
        }
    }

    protected void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        // The preview starts here only when both camera and audio are granted. Otherwise, on
        // Android 6.0 and later, it waits for onRequestPermissionsResult; on older versions it
        // only warns.
        if (cameraPerm != PackageManager.PERMISSION_GRANTED
                || audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // 没有授予权限，申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            }
            else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this, "No CAMERA or AudioRecord permission, please check",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes match no case and are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AUDIOREC: {
                // grantResults[0] (camera) and grantResults[1] (audio) decide; the other two
                // requested permissions are not checked.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mStreamer.startCameraPreview();
                }
                else {
                    Log.e(TAG, "No CAMERA or AudioRecord permission");
                    Toast.makeText(this, "No CAMERA or AudioRecord permission",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * msgRunnable is a new one for each message, so each post shows its own vo. onlineRunnable is
     * reused, so run shows whatever onlineUserInfo holds when it executes.
     */
    private MsgRunnable msgRunnable = new MsgRunnable();
    private OnlineRunnable onlineRunnable = new OnlineRunnable();
    //用来接收消息
    private final Handler msgHandler = new Handler();
    /**
     * Passed to sendRommMsg; its handleMessage adds nothing to the base class, so messages
     * delivered to it have no effect here.
     */
    private Handler msgPushHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 显示聊天消息
     */
    private class MsgRunnable implements Runnable {
        /**
         * Null only for the no-argument instance used as the field's first value; onReceiveMsg
         * replaces that instance before any post.
         */
        ZbTalkInfoVO vo;
        public MsgRunnable(ZbTalkInfoVO vo) {
            this.vo = vo;
        }
        public MsgRunnable() {
        }

        @Override
        public void run() {
            updateTalkList(vo);
        }
    }

    /**
     * 更新在线用户
     */
    private class OnlineRunnable implements Runnable {
        /**
         * Written on the socket thread and read on the main thread when run executes.
         */
        String onlineUserInfo;
        @Override
        public void run() {
            incomePersonView.setText(onlineUserInfo);
        }
    }
    /**
     * Holds the streaming settings that config() copies onto the streamer; Gson maps its public
     * fields to and from JSON.
     */
    public static class BaseStreamConfig {
        public int mOrientation;
        public int mCameraFacing;
        public int mTargetResolution;

        public float mFrameRate;
        public int mVideoKBitrate;
        public int mAudioKBitrate;

        public int mEncodeMethod;

        public boolean mShowDebugInfo;
        public boolean mAutoStart;
        public String pushStreamUrl;

        /**
         * Leaves this object unchanged and returns a new instance of its runtime class parsed from
         * the text.
         */
        public BaseStreamConfig fromJson(String json) {
            Gson gson = new GsonBuilder().create();
            BaseStreamConfig obj = gson.fromJson(json, getClass());
            return obj;
        }

        public String toJson() {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this);
        }
    }
}
